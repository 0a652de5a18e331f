/*
 * A test screen whose buttons each run one app operation directly on the UI thread. The three text
 * fields form a chain: one button encrypts the input text into the second field, and another sends
 * that field's text to SystemUtils.invokeJSONWS and writes the reply into the third. Other buttons
 * open screens, passing the four fixed CD_ codes as extras, or clear stored user data before
 * opening act_start. Further buttons run a DB migration pack or copy the database file into the
 * app's external files area. A nested AsyncTask turns a status string from the activity's
 * doInBackground into an alert dialog.
 */
package com.seldevik.jhix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class act_teste extends AppCompatActivity {
    private Button btn_encrypt;
    private Button btn_decrypt;
    private Button btn_start_act_indicador_edit;
    private Button btn_copy_db;
    private Button btn_minhas_atividades;
    private Button btn_dash;
    private Button btn_open_start;
    private Button btn_sync_to_server;
    /**
     * DC_OBSERVACAO is the input, DC_OBSERVACAO_ENCRYPT receives the encrypt button's output, and
     * DC_OBSERVACAO_DECRYPT shows what the second button's call returns.
     */
    private EditText DC_OBSERVACAO;
    private EditText DC_OBSERVACAO_ENCRYPT;
    private EditText DC_OBSERVACAO_DECRYPT;
    private Button btn_runMigrationPack;
    private Button btn_open_pda;

    /**
     * Fixed codes sent as string extras under the same key names to act_indicador_edit,
     * act_ativi_main and act_dash_main, so changing one changes what all three screens receive.
     */
    String CD_EMPRESA = "2";
    String CD_ATIVIDADE = "20";
    String CD_CLASSE = "0";
    String CD_INDICADOR = "0";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teste);

        // StrictMode exists from API 9, hence the check. permitAll lets the click handlers below
        // do network, database and file work on the main thread without StrictMode stopping them.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        DC_OBSERVACAO = findViewById(R.id.DC_OBSERVACAO);
        DC_OBSERVACAO_ENCRYPT = findViewById(R.id.DC_OBSERVACAO_ENCRYPT);
        DC_OBSERVACAO_DECRYPT = findViewById(R.id.DC_OBSERVACAO_DECRYPT);

        btn_encrypt = findViewById(R.id.btn_encrypt);
        btn_encrypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text goes through SystemUtils.encrypt, and the result replaces
                // whatever is in the second field.
                String encrypted = SystemUtils.encrypt(DC_OBSERVACAO.getText().toString());
                DC_OBSERVACAO_ENCRYPT.setText(encrypted);
            }
        });

        btn_decrypt = findViewById(R.id.btn_decrypt);
        btn_decrypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text of the encrypted field is passed with the literal method name
                // "getAux100". Whatever string comes back is written into the third field.
                String encrypted = SystemUtils.invokeJSONWS(DC_OBSERVACAO_ENCRYPT.getText().toString(), "getAux100");
                DC_OBSERVACAO_DECRYPT.setText(encrypted);
            }
        });

        btn_sync_to_server = findViewById(R.id.btn_sync_to_server);
        btn_sync_to_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the constructor runs here, because no method is called on the new instance.
                DBIntegration dbIntegration = new DBIntegration();
            }
        });

        btn_start_act_indicador_edit = findViewById(R.id.btn_start_act_indicador_edit);
        btn_start_act_indicador_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras use the same key names and values as the other two screen launchers
                // below.
                Intent act_indicador_edit = new Intent(getApplicationContext(), act_indicador_edit.class);
                //Passando por intent EMPRESA, ATIVIDADE, CLASSE e INDICADOR para a nova tela
                act_indicador_edit.putExtra("CD_EMPRESA", CD_EMPRESA);
                act_indicador_edit.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                act_indicador_edit.putExtra("CD_CLASSE", CD_CLASSE);
                act_indicador_edit.putExtra("CD_INDICADOR", CD_INDICADOR);
                startActivity(act_indicador_edit);
            }
        });

        btn_copy_db = findViewById(R.id.btn_copy_db);
        btn_copy_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backup();
            }
        });

        btn_minhas_atividades = findViewById(R.id.btn_minhas_atividades);
        btn_minhas_atividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act_ativi_main = new Intent(getApplicationContext(), act_ativi_main.class);
                //Passando por intent EMPRESA, ATIVIDADE, CLASSE e INDICADOR para a nova tela
                act_ativi_main.putExtra("CD_EMPRESA", CD_EMPRESA);
                act_ativi_main.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                act_ativi_main.putExtra("CD_CLASSE", CD_CLASSE);
                act_ativi_main.putExtra("CD_INDICADOR", CD_INDICADOR);
                startActivity(act_ativi_main);
            }
        });

        btn_dash = findViewById(R.id.btn_dash);
        btn_dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act_ativi_main = new Intent(getApplicationContext(), act_dash_main.class);
                act_ativi_main.putExtra("CD_EMPRESA", CD_EMPRESA);
                act_ativi_main.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                act_ativi_main.putExtra("CD_CLASSE", CD_CLASSE);
                act_ativi_main.putExtra("CD_INDICADOR", CD_INDICADOR);
                startActivity(act_ativi_main);
            }
        });

        btn_open_start = findViewById(R.id.btn_open_start);
        btn_open_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no connection the handler returns without any message, so no user data is
                // cleared and act_start is not opened.
                if (!SystemUtils.isConnected(getApplicationContext())) //Verifica se o acesso a internet está ativo
                {
                    return;
                }

                // The database is opened for writing and clearUsuario is called before the
                // act_start Intent is built. The connection is then closed before the new screen
                // starts.
                DBController dbController = new DBController(getApplicationContext());
                dbController.getWritableDatabase();
                dbController.clearUsuario(); //Limpando os dados de usuario
                dbController.close();

                Intent act_start = new Intent(getApplicationContext(), act_start.class);
                act_start.putExtra("param", "");
                startActivity(act_start);
            }
        });

        btn_runMigrationPack = findViewById(R.id.btn_runMigrationPack);
        btn_runMigrationPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBController dbController = new DBController(getApplicationContext());
                // 2.9f is the version value handed to runMigrationPack, and the application
                // context is passed in as well.
                dbController.runMigrationPack(getApplicationContext(),2.9f);
            }
        });

        btn_open_pda = findViewById(R.id.btn_open_pda);
        btn_open_pda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same silent connectivity guard as the start button: offline taps do nothing.
                if (!SystemUtils.isConnected(getApplicationContext())) //Verifica se o acesso a internet está ativo
                    return;

                Intent act_ativi_pda_list = new Intent(getApplicationContext(), act_ativi_pda_list.class);
                startActivity(act_ativi_pda_list);

            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception thrown by the superclass teardown is printed and swallowed, so destroying
        // the activity never propagates it.
        try {
            super.onDestroy();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared with the nested task, which appends its text after "Retorno:" in three of the alert
     * messages.
     */
    String JsonRet;

    /**
     * Calls the activity's doInBackground on a background thread, then shows one alert per known
     * status string on the UI thread.
     */
    private class VerificaPerfilAsyncTask extends AsyncTask<Void, Void, String> {

           @Override
           protected void onPreExecute() {
               super.onPreExecute();
           }

           @Override
           protected String doInBackground(Void... params) {
               // Delegates to the outer method so the status logic lives on the activity rather
               // than the task.
               return act_teste.this.doInBackground();
           }

           @Override
           protected void onPostExecute(String Erro) {
               super.onPostExecute(Erro);


               // A switch on a String throws NullPointerException if Erro is null. For example,
               // "OK" breaks with no dialog, "NAO_CADASTRADO" shows message_user_nao_cadastrado,
               // and an unknown value such as "X" shows the generic error followed by ": X".
               switch (Erro) {
                   case "OK":
                       break;
                   case "VERSAO_DESATUALIZADA":
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_app_desatualizada) + "Retorno:" + JsonRet, false);
                       break;
                   case "NAO_CADASTRADO":
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_user_nao_cadastrado), false);
                       break;
                   case "SENHA_INVALIDA":
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_user_nao_autorizado), false);
                       break;
                   case "USUARIO_BLOAQUEADO":
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_user_bloqueado), false);
                       break;
                   case "ERRO_ACESSO":
                       // For ERRO_ACESSO and ERRO, the status word itself is appended directly
                       // after the generic message with no separator, followed by "Retorno:" and
                       // JsonRet.
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_generic_error) + Erro + "Retorno:" + JsonRet, false);
                       break;
                   case "ERRO":
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_generic_error) + Erro + "Retorno:" + JsonRet, false);
                       break;
                   default:
                       // Any status not listed above falls through to here, with the status
                       // appended after a colon.
                       ShowAlertDialog.showAlertDialog(getApplicationContext(), "Retorno", getResources().getString(R.string.message_generic_error) + ": " + Erro, false);
                       break;
               }
           }
       }

    /**
     * Always returns "OK", so the task's onPostExecute currently takes the branch that shows
     * nothing.
     */
    protected String doInBackground() {
        String eRetorno = "OK";
        return eRetorno;
    }

    // Copia o banco local para a pasta de arquivos externos do app
    private void backup() {
        try {
            // getExternalFilesDir gives an app-specific directory under external storage. It lies
            // inside the app's own area, so no shared storage permission is needed to write there.
            File sd = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            String backupDBPath = "jhix.db";
            File backupDB = new File(sd, backupDBPath);
            // The destination file is created if absent. If it already exists, FileOutputStream
            // below truncates it, so each backup overwrites the previous copy.
            if (!backupDB.exists())
                backupDB.createNewFile();

            File data = Environment.getDataDirectory();
            // The source is the database file named "user.db" resolved by getDatabasePath, while
            // the destination file is named jhix.db.
            InputStream is = new FileInputStream(getApplicationContext().getApplicationContext().getDatabasePath("user.db"));

            OutputStream os = new FileOutputStream(backupDB);
            // The copy runs in 1024-byte chunks. read returns -1 at end of file, which ends the
            // loop. For example, a 2500-byte file takes writes of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The output is flushed and closed first, then the input. Both closes happen only when
            // the copy loop finishes without an exception.
            os.flush();
            os.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            // The IOException's message is rethrown as an Error, which is unchecked. It therefore
            // propagates out of the copy button's click handler instead of being reported to the
            // user.
            throw new Error(e.getMessage());
        }
    }

}
