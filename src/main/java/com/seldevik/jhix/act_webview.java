/*
 * Shows a document URL in a WebView and lets the user turn the rendered page into a PDF and email
 * it. onCreate reads the extras, builds the toolbar, names the file and starts loading the page.
 * When the company code is numeric and zero, only the page is shown and both buttons are hidden.
 * Otherwise the current user and the activity are read and LoadDataAsyncTask fetches the audited
 * person whose address the email needs. createPDF writes the WebView content to a file and, once
 * the converter reports completion, sendPDFtoEmail opens the mail app with that file attached.
 */
package com.seldevik.jhix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PdfConverter;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.PessoasParam;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class act_webview extends AppCompatActivity  {

	private WebView webview;
	private View mContentView;
	/**
	 * Company code from the extras; it picks between the view-only path and the full load path in
	 * onCreate.
	 */
	private String CD_EMPRESA = "";
	private String CD_ATIVIDADE = "";

	private String mURL;
	private String mFilename;
	private String mTitle;
	private Atividade Audit;
	private Pessoa_Processo auditado;
	private Usuario usuario;
	/**
	 * Set to true only in onPageFinished once a page is accepted; the email button refuses to act
	 * until then.
	 */
	private Boolean isLoaded;
	private Context mContext;
	private ProgressBar loading_spinner;
	private TextView txtSemDados;
	private ArrayList<Pessoa_Processo> AUDITADO_LIST;
	/**
	 * One shared parameter object, created once and overwritten by every getPESSOAS_PARAM call.
	 */
	private PessoasParam PESSOAS_PARAM;
	private FloatingActionButton FAB_save_pdf;
	private FloatingActionButton FAB_send_email;

	public act_webview() {
		isLoaded = false;
		PESSOAS_PARAM = new PessoasParam();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getStringExtra returns null for a missing extra rather than throwing, so an absent
			// key leaves these fields null.
			CD_EMPRESA = getIntent().getStringExtra("CD_EMPRESA");
		} catch (Exception e) {
			CD_EMPRESA = "0";
		}

		try {
			CD_ATIVIDADE = getIntent().getStringExtra("CD_ATIVIDADE");
		} catch (Exception e) {
			CD_ATIVIDADE = "0";
		}

		try {
			mURL = getIntent().getStringExtra("URL");
		} catch (Exception e) {
			mURL = "";
		}

		try {
			mTitle = getIntent().getStringExtra("TITLE");
		} catch (Exception e) {
			mTitle = "";
		}

		mContext = getApplicationContext();
		// The layout must be set before setToolbar and the findViewById calls, or they find no
		// views; setToolbar also needs mTitle already read.
		setContentView(R.layout.act_webview);
		setToolbar();
		// Runs after CD_ATIVIDADE is read, since the file name is built from it.
		defineFileName();

		loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);
		txtSemDados = (TextView) findViewById(R.id.txtSemDados);
		webview = (WebView) findViewById(R.id.webview);
		FAB_save_pdf = (FloatingActionButton) findViewById(R.id.FAB_save_pdf);
		FAB_send_email = (FloatingActionButton) findViewById(R.id.FAB_send_email);

		loading_spinner.setVisibility(View.VISIBLE);


		FAB_save_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			Toast.makeText(mContext, "save pdf", Toast.LENGTH_SHORT).show();
				// Unlike the email button, this one does not wait for isLoaded; both call
				// createPDF, which also starts the email step once the PDF is written.
				createPDF();
			}
		});

		FAB_send_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isLoaded == false){
					Toast.makeText(act_webview.this.mContext, "Atenção. O Documento ainda não está carregado. Aguarde.", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, "Salvando PDF...", Toast.LENGTH_SHORT).show();
					createPDF();
				}
			}
		});


		// View-only mode: no user, activity or audited person is loaded, so auditado stays null.
		if (Utility.isNumeric(CD_EMPRESA) && Integer.parseInt(CD_EMPRESA) == 0) {
			this.loadURL();
			FAB_save_pdf.hide();
			FAB_send_email.hide();
			txtSemDados.setVisibility(View.INVISIBLE);
			return;
		}

		try {
			loadURL();
			this.usuario = Usuario.GetUsuarioAppDB(mContext);
			Audit = Atividade.getAtividade(mContext, CD_ATIVIDADE);
			// Audit and usuario must be set before this task runs, because getPESSOAS_PARAM reads
			// both on the background thread.
			new LoadDataAsyncTask().execute();
		} catch (Exception e) {
			ShowAlertDialog.showAlertDialog(mContext, "Erro", "Não foi possível exibir o Documento. Erro:" + e.getMessage(), false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button returns RESULT_OK with an empty intent to the caller.
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Navigate back in the WebView history if there is any
		if ((webview).canGoBack()) {
			(webview).goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(mTitle);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses call_return, which calls the activity's own back handling and so skips the
				// WebView history that onBackPressed walks.
				call_return(v);
			}
		});
	}

	public void call_return(View view) {
		onStartNewActivity(view);
		super.onBackPressed();
	}

	protected void onStartNewActivity(View v) {
		// The same slide-out animation is used for both the entering and the exiting activity.
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
	}

	public void changeStatusBarColor() {
		// setStatusBarColor only exists from Lollipop on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
		}
	}

	private int getScale() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		// Width divided by itself, so for example 1080 / 1080 = 1.0, times 100 gives 100; a zero
		// width gives NaN, which intValue turns into 0.
		Double val = new Double(width) / new Double(width);
		val = val * 100d;
		return val.intValue();
	}

	private void defineFileName() {
		// For example CD_ATIVIDADE "15" gives "Laudo_Auditoria_15.pdf"; a null code is
		// concatenated as the text "null".
		mFilename = "Laudo_Auditoria_" + CD_ATIVIDADE + ".pdf";
	}

	private void loadURL(){
		WebViewClient webViewClient = new WebViewClient();
		// The plain client set here is replaced by the subclass set a few lines below, which is
		// the one that receives onPageFinished.
		webview.setWebViewClient(webViewClient);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webview.setPadding(0, 0, 0, 0);
		webview.setInitialScale(getScale());

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// Without a company the page is reloaded until it reports a real title
				if (Utility.isNumeric(CD_EMPRESA) && Integer.parseInt(CD_EMPRESA) == 0
						&& ((title.equals("")) || (title.equals(url)))) {
					view.reload();
					return;
				}
				// Spinner and isLoaded change only for an accepted page; a page that went back
				// through reload keeps them as they were.
				loading_spinner.setVisibility(View.GONE);
				isLoaded = true;
			}
		});
		webview.loadUrl(mURL);
	}

	private void createPDF(){
		String mFilename = this.mFilename;
		// The file goes into the app-specific external Pictures directory; sendPDFtoEmail rebuilds
		// this same path to attach it.
		String opFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/"+ mFilename;
		PdfConverter converter = PdfConverter.getInstance();
		converter.convert(this, mURL, new File(opFile), webview);

		converter.SetOnPDFCreatedListener(new PdfConverter.OnPDFCreated() {
			@Override
			public void onPDFCreated() {
				// The toast shows whatever status text sendPDFtoEmail returns, whether success,
				// missing data or error.
				Toast.makeText(act_webview.this.mContext,act_webview.this.sendPDFtoEmail(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns a status message instead of throwing. The recipient is the audited person and the CC
	 * is the current user; both come from data loaded in onCreate and LoadDataAsyncTask.
	 */
	private String sendPDFtoEmail() {
		String tMsg;
		if (auditado == null) {
			return "Atenção. Os dados do auditado ainda não estão disponíveis.";
		}
		String sEmail = auditado.DC_EMAIL.toLowerCase();
		String cEmail = usuario.EMAIL.toLowerCase();

		String mFilename = this.mFilename;
		String DIRETORIO = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();

		String strMsg = "Segue em anexo o laudo da auditoria realizada: "+mFilename;
		final File file = new File(DIRETORIO, mFilename);
		Uri uri = Uri.fromFile(file);

		int SDK_INT = Build.VERSION.SDK_INT;
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		try {
			if (SDK_INT < Build.VERSION_CODES.R) {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				Intent selectorIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:"));
				// The mailto selector limits the choice to email apps while the ACTION_SEND intent
				// carries the attachment.
				selectorIntent.setData(Uri.parse("mailto:"));

				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sEmail});
				emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cEmail});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Comprovante da Auditoria realizada");
				emailIntent.putExtra(Intent.EXTRA_TEXT, strMsg);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				emailIntent.setSelector( selectorIntent );
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// If no app can handle the intent, nothing is started, yet the method still
				// returns the "Gerando email..." text.
				if (emailIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(emailIntent);
				}
			} else {
				emailIntent.setType("application/pdf");
				// The authority must match a FileProvider declared for the app, otherwise
				// getUriForFile throws and the catch block reports the error.
				Uri contentUri = FileProvider.getUriForFile(mContext, "com.seldevik.auditoriamovel.provider", file);

				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sEmail});
				emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cEmail});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Comprovante da Auditoria realizada");
				emailIntent.putExtra(Intent.EXTRA_TEXT, strMsg);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(emailIntent, "Comprovante da Auditoria realizada"));
			}
			tMsg = "Gerando email...";
		} catch (Exception e){
			try {
				String msgPilha = SystemUtils.getprintStackTrace(e);
				DBController controller = new DBController(mContext);
				// Failures are written to the local log table; an error while logging is ignored
				// so the user still gets the message.
				controller.newLog(DateUtil.getStrSysDate(), "sendPDFtoEmail", msgPilha);
			} catch (Exception e1){}
			tMsg = "Ocorreu um erro ao tentar enviar email pelo seu dispositivo: " + e.getMessage();
		}
		return  tMsg;
	}


	private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String ARRAY_PERFIL = "1,2,3,4,5,6,7";
				// Runs off the main thread; the result is a list, and only its first entry is kept
				// as the audited person.
				AUDITADO_LIST = Pessoa_Processo.GetClienteListFromServer(mContext, getPESSOAS_PARAM(ARRAY_PERFIL), "TYPE_ANY");
				// An empty list throws here, and the catch turns that into an error result instead
				// of a crash.
				auditado = AUDITADO_LIST.get(0);
				return "OK";
			} catch (Exception e) {
				try {
					String msgPilha = SystemUtils.getprintStackTrace(e);
					DBController controller = new DBController(mContext);
					controller.newLog(DateUtil.getStrSysDate(), "Pessoa_Processo.GetClienteListFromServer", msgPilha);
				} catch (Exception e1){}
				return e.getMessage();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// Objects.equals also handles a null result, for example from an exception with no
			// message, which counts as an error.
			if (!Objects.equals(result, "OK")) {
				ShowAlertDialog.showAlertDialog(mContext, "Retorno", getResources().getString(R.string.message_generic_error), false);

			}else {
				txtSemDados.setVisibility(View.INVISIBLE);
			}
			loading_spinner.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
	}

	private PessoasParam getPESSOAS_PARAM(String perfil) {
			// Builds a search for exactly one person code, since the initial and final codes are
			// always equal.
			PESSOAS_PARAM.CD_EMPRESA = usuario.CD_EMPRESA;

			// A null CD_PESSOA_AUDITADA is not equal to "", so it takes the else branch and is
			// copied as it is.
			if ("".equals(Audit.CD_PESSOA_AUDITADA))
			{
				PESSOAS_PARAM.CD_PESSOA_INICIAL = usuario.COD_USUARIO;
				PESSOAS_PARAM.CD_PESSOA_FINAL = usuario.COD_USUARIO;
			} else {
				PESSOAS_PARAM.CD_PESSOA_INICIAL = Audit.CD_PESSOA_AUDITADA;
				PESSOAS_PARAM.CD_PESSOA_FINAL = Audit.CD_PESSOA_AUDITADA;
			}
			PESSOAS_PARAM.DC_NOME = "";
			PESSOAS_PARAM.DC_EMAIL = "";
			PESSOAS_PARAM.DC_CPF_CNPJ = "";
			PESSOAS_PARAM.DC_TELEFONE = "";
			PESSOAS_PARAM.ID_STATUS = "A";
			// The dates span 2001-01-01 to 2100-12-31, so the date filters do not narrow the
			// search.
			PESSOAS_PARAM.DT_30_DIAS = "2001-01-01";
			PESSOAS_PARAM.DT_INICIAL = "2001-01-01";
			PESSOAS_PARAM.DT_FINAL = "2100-12-31";
			PESSOAS_PARAM.ARRAY_PERFIL = perfil;
		return PESSOAS_PARAM;
	}

}
