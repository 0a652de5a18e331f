/*
 * Login screen. It fills the email and password from the locally stored user and checks that
 * neither is empty and that the device is online. Then VerificaPerfilAsyncTask sends them to
 * DBIntegration.ConfigureAppInicial. The reply string chooses the next step: "OK" opens
 * frag_pessoa_new as a new user, and each known error code shows its own message.
 * "VERSAO_DESATUALIZADA" also reveals the store-update link. The EMAIL and SENHA fields carry the
 * typed text from the click handler to the background task. Three links each replace
 * fragment_container with another screen and push it onto the back stack, and another link asks
 * the "setEproc" web service to send a password reminder.
 */
package com.seldevik.jhix.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;

import java.util.Objects;

public class frag_start extends Fragment {

  Button settings_button_perfil;
  ProgressBar simpleProgressBar;
  CheckBox cbShowPwd;
  EditText txt_settings_label_email;
  EditText txt_settings_label_senha;
  TextView settings_label_titulo;

  TextView settings_button_primeiro_acesso;
  TextView settings_button_esqueceu_senha;
  TextView settings_button_nao_tenho_conta;
  TextView settings_button_update_app;
  TextView btn_iniciar_conta_convidado;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.frag_start, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    settings_button_perfil = (Button) view.findViewById(R.id.btn_perfil);

    settings_label_titulo = (TextView) view.findViewById(R.id.settings_label_titulo);
    //associa a UI a cada variável
    txt_settings_label_email = (EditText) view.findViewById(R.id.txt_settings_label_email2);
    txt_settings_label_senha = (EditText) view.findViewById(R.id.txt_settings_label_senha2);

    TextUtil.setEditText_TEXT_EMAIL(txt_settings_label_email);
    TextUtil.setEditText_TEXT_PASSWD(txt_settings_label_senha);

    try {
      // Fills both fields from the stored user. Any failure, such as no stored user, leaves both
      // fields empty.
      Usuario usuario = Usuario.GetUsuarioAppDB(getActivity());
      txt_settings_label_email.setText(usuario.EMAIL);
      txt_settings_label_senha.setText(usuario.SENHA_USUARIO);
    } catch (Exception ex) {
      txt_settings_label_email.setText("");
      txt_settings_label_senha.setText("");
    }

    settings_button_primeiro_acesso = (TextView) view.findViewById(R.id.settings_button_primeiro_acesso);
    settings_button_esqueceu_senha = (TextView) view.findViewById(R.id.settings_button_esqueceu_senha);
    settings_button_nao_tenho_conta = (TextView) view.findViewById(R.id.settings_button_nao_tenho_conta);
    settings_button_update_app = (TextView) view.findViewById(R.id.settings_button_update_app);
    btn_iniciar_conta_convidado = (TextView) view.findViewById(R.id.btn_iniciar_conta_convidado);

    cbShowPwd = (CheckBox) view.findViewById(R.id.cbShowPwd);
    simpleProgressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);

    // The update link stays hidden until the server reports an outdated version.
    settings_button_update_app.setVisibility(View.GONE);

    // A permit-all thread policy allows disk and network work on the main thread. ThreadPolicy
    // exists from API 9 on, hence the check for levels above 8.
    if (Build.VERSION.SDK_INT > 8) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }

    settings_button_perfil.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Usuario usuario = new Usuario();
        usuario.COD_USUARIO = "";
        usuario.EMAIL = txt_settings_label_email.getText().toString();
        usuario.SENHA_USUARIO = txt_settings_label_senha.getText().toString();

        // Email is checked first, then password. The first empty field shows its alert and
        // returns, so nothing reaches the network.
        if (TextUtils.isEmpty(txt_settings_label_email.getText().toString())) {
          ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_user_email_nao_informado), false);
          return;
        }
        if (TextUtils.isEmpty(txt_settings_label_senha.getText().toString())) {
          ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_user_senha_nao_informada), false);
          return;
        }

        // When offline, the click ends here and the check never starts.
        if (!SystemUtils.isConnected(getContext())) {
          return;
        }

        new DBController(getActivity()).getWritableDatabase();

        // The text is copied on the UI thread so the background task reads these fields instead of
        // the views.
        EMAIL = txt_settings_label_email.getText().toString();
        SENHA = txt_settings_label_senha.getText().toString();

        // A new task is created on each click, because an AsyncTask instance can be executed only
        // once.
        new VerificaPerfilAsyncTask().execute();
      }
    });


    // Replacing the container and adding to the back stack lets Back return to this screen. Every
    // link uses the same tag, "frag_start".
    settings_button_primeiro_acesso.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        // First access sends the same "FROM_NEW_INVITED_USER" origin as the guest button, but it
        // opens frag_pessoa_primeiro_acesso.
        bundle.putString("OPEN_FROM", "FROM_NEW_INVITED_USER"); // primeiro acesso

        frag_pessoa_primeiro_acesso fragment = new frag_pessoa_primeiro_acesso();
        fragment.setArguments(bundle);

        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, "frag_start")
            .addToBackStack(null)
            .commit();
      }
    });

    settings_button_nao_tenho_conta.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("OPEN_FROM", "FROM_NEW_CUSTOMER");

        frag_pessoa_new fragment = new frag_pessoa_new();
        fragment.setArguments(bundle);

        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, "frag_start")
            .addToBackStack(null)
            .commit();
      }
    });

    settings_button_esqueceu_senha.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // Unlike login, this link checks the connection before it validates the email.
        if (!SystemUtils.isConnected(getContext())) {
          return;
        }

        Usuario usuario = new Usuario();
        usuario.COD_USUARIO = "0";
        usuario.EMAIL = txt_settings_label_email.getText().toString();
        usuario.SENHA_USUARIO = "";

        if (TextUtils.isEmpty(txt_settings_label_email.getText().toString())) {
          ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_user_email_nao_informado), false);
          return;
        }

        // The web service gets the function name and the JSON of a user with COD_USUARIO "0", the
        // typed email and an empty password.
        String function = "setEproc";
        String data = Usuario.toJSonString(usuario);

        // The request runs off the UI thread; a failed one gives no reply, which shows the
        // generic error.
        new AsyncTask<Void, Void, String>() {
          @Override
          protected String doInBackground(Void... voids) {
            try {
              return SystemUtils.invokeJSONWS(data, function);
            } catch (Exception e) {
              return null;
            }
          }

          @Override
          protected void onPostExecute(String result) {
            // A reply that arrives after the fragment is detached is dropped.
            if (!isAdded()) return;
            try {
              // Any reply that contains "OK" anywhere counts as success, for example "OK" or
              // "STATUS_OK". Every other reply shows the generic error.
              if (result.contains("OK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_user_senha_enviada), true);
              } else {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_generic_error), false);
              }

            } catch (Exception e) {
              ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_generic_error), false);
            }
          }
        }.execute();
      }
    });


    settings_button_update_app.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        Utility.openPlayStore(getActivity());
      }
    });


    // When unchecked, the password is masked. When checked, it is shown as plain text.
    cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If it is checkec then show password else hide
        // password
        if (!isChecked) {

          // Password is not visible
          txt_settings_label_senha.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {

          // Password is visible
          txt_settings_label_senha.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
      }
    });

    btn_iniciar_conta_convidado.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("OPEN_FROM", "FROM_NEW_INVITED_USER");

        frag_pessoa_usuario_convidado fragment = new frag_pessoa_usuario_convidado();
        fragment.setArguments(bundle);

        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, "frag_start")
            .addToBackStack(null)
            .commit();
      }
    });
  }

  /**
   * Written by the login click just before the task starts, and read in doInBackground.
   */
  String EMAIL;
  String SENHA;


  private class VerificaPerfilAsyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Hiding every action button while the check runs stops a second check or a navigation from
      // starting. The progress bar and the loading title show work in progress until onPostExecute
      // restores them.
      settings_button_perfil.setVisibility(View.INVISIBLE);

      settings_button_primeiro_acesso.setVisibility(View.INVISIBLE);
      settings_button_esqueceu_senha.setVisibility(View.INVISIBLE);
      settings_button_nao_tenho_conta.setVisibility(View.INVISIBLE);
      btn_iniciar_conta_convidado.setVisibility(View.INVISIBLE);

      settings_label_titulo.setText(getResources().getString(R.string.message_loading_data));

      simpleProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
      Usuario usuario = new Usuario();
      usuario.COD_USUARIO = "0";
      usuario.EMAIL = EMAIL;
      usuario.SENHA_USUARIO = SENHA;
      // The returned string is the only input to the switch in onPostExecute.
      return DBIntegration.ConfigureAppInicial(usuario, getContext());
    }

    @Override
    protected void onPostExecute(String result) {
      // A screen left or rotated during the check is gone: there is nothing to show the reply on.
      if (!isAdded()) return;

      // Buttons, progress bar and title are restored before the switch, so every outcome leaves
      // the form usable again.
      settings_button_perfil.setVisibility(View.VISIBLE);

      settings_button_primeiro_acesso.setVisibility(View.VISIBLE);
      settings_button_esqueceu_senha.setVisibility(View.VISIBLE);
      settings_button_nao_tenho_conta.setVisibility(View.VISIBLE);
      btn_iniciar_conta_convidado.setVisibility(View.VISIBLE);

      simpleProgressBar.setVisibility(View.INVISIBLE);

      settings_label_titulo.setText(getResources().getString(R.string.settings_label_titulo));

      super.onPostExecute(result);
      // The switch matches exact strings. Any reply not listed falls to default, which adds the
      // raw reply after ": ". For example, "TIMEOUT" shows the generic message followed by ":
      // TIMEOUT".
      switch (result) {

        // A successful check opens the profile screen with origin "FROM_NEW_USER", and Back
        // returns here.
        case "OK":

          Bundle bundle = new Bundle();
          bundle.putString("OPEN_FROM", "FROM_NEW_USER"); // novo usuário

          frag_pessoa_new fragment_new_user = new frag_pessoa_new();
          fragment_new_user.setArguments(bundle);
          Objects.requireNonNull(getActivity()).getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.fragment_container, fragment_new_user, "frag_start")
              .addToBackStack(null)
              .commit();

          break;
        // Both "ERRO" and "ERRO_ACESSO" show the generic error without the reply text.
        case "ERRO":
        case "ERRO_ACESSO":
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);
          break;
        case "NAO_CADASTRADO":
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_user_nao_cadastrado), false);
            break;
        case "SENHA_INVALIDA":
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_user_nao_autorizado), false);
            break;
        case "VERSAO_DESATUALIZADA":
          // The message ends with "Retorno:" and the reply. The update link is then shown, and it
          // opens the store through Utility.openPlayStore.
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_app_desatualizada) + "Retorno:" + result, false);
          settings_button_update_app.setVisibility(View.VISIBLE);
          break;
        // Matches the server code exactly as spelled here.
        case "USUARIO_BLOAQUEADO":
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_user_bloqueado), false);
            break;
        case "PERFIL_ERRADO":
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_perfil_errado_login), false);
            break;
        default:
          ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error)+ ": " + result, false);
            break;

      }
    }
  }
}
