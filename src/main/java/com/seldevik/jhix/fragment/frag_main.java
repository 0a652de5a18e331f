/*
 * Builds the home screen: it shows the device maker and model, the user's name and email from the
 * local user record, and a fixed version label. The update button opens the store only when a
 * connection check passes, and tapping the header or the logo opens the vendor site from a string
 * resource.
 */
package com.seldevik.jhix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

public class frag_main extends Fragment {

    ImageView appHeader;
    Button BTN_ATUALIZAR;
    TextView USER_NAME;
    TextView USER_EMAIL;
    TextView VERSION_APP;
    TextView DEVICE_NAME;

    public frag_main() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_main_content, container, false);
        this.appHeader = (ImageView) v.findViewById(R.id.appHeader);

        ImageView  solspersonalPay = (ImageView) v.findViewById(R.id.appLogo);

        BTN_ATUALIZAR = (Button) v.findViewById(R.id.BTN_ATUALIZAR);

        BTN_ATUALIZAR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                // When SystemUtils.isConnected reports no connection, the click ends here without
                // opening the store.
                if (!SystemUtils.isConnected(getActivity())) return;

                Utility.openPlayStore(getActivity());
            }
        });

        // The header and logo handlers are identical: each parses the url_site_vendor string and
        // starts an ACTION_VIEW intent, so the system picks the app that opens it.
        appHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse(getResources().getString(R.string.url_site_vendor));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        solspersonalPay.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View v) {
                                                 Uri uri = Uri.parse(getResources().getString(R.string.url_site_vendor));
                                                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                 startActivity(intent);
                                             }


                                         });

        //DEVICE
        DEVICE_NAME = (TextView) v.findViewById(R.id.DEVICE_NAME);
        // The char ' ' joins the two strings because the left operand is already a String, giving
        // the maker, a space and the model.
        String dv = Build.MANUFACTURER +  ' '+Build.MODEL;

        DEVICE_NAME.setText(dv);

        //USER_EMAIL
        try {
            // If loading the user throws, the catch leaves the name and email views with their
            // layout text, and the USER_NAME and USER_EMAIL fields stay null.
            Usuario u = Usuario.GetUsuarioAppDB(getActivity());

            USER_NAME = (TextView) v.findViewById(R.id.USER_NAME);
            USER_NAME.setText(u.NOME_USUARIO+' '+u.SOBRENOME_USUARIO);

            USER_EMAIL = (TextView) v.findViewById(R.id.USER_EMAIL);
            USER_EMAIL.setText(u.EMAIL);
        } catch (Exception ex) {}

        //VERSION_APP
        VERSION_APP = (TextView) v.findViewById(R.id.VERSION_APP);
        try
        {
            // The version shown is a literal string, not read from the package.
            VERSION_APP.setText("2.8.3.8-R");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }


    private void goToUrlSolos(View view) {
        Uri uri = Uri.parse(getResources().getString(R.string.url_site_vendor));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }


}
