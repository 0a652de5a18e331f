/*
 * Static helpers for an Android app: connectivity checks, SOAP calls to one web service, picture
 * file handling, bitmap scaling and recompression, and a queue of deferred calls. The SOAP helpers
 * build a SoapObject from string properties, post it through HttpTransportSE and return the
 * primitive response as a string; most of them pass payloads and replies through encrypt and
 * decrypt. On failure they write the stack trace to DBController's log, reaching the Application
 * by reflection when no Context was passed. serverCallWithParamArray can store a failed call as a
 * Future_Call, and wakeupForFutureCall later replays the stored calls in list order.
 */
package com.seldevik.jhix.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Future_Call;
import com.seldevik.jhix.data.Param_Arg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SystemUtils {
    /**
     * VERSION is concatenated into URL when the class initialises, so changing it changes the
     * endpoint path every call uses.
     */
    private final static String VERSION = "1806";
    public static String NAMESPACE = "https://service.example/app/";
    /**
     * These three fields are public and not final, so reassigning any of them at runtime redirects
     * every later call that reads it, including the upload path built from URL.
     */
    public static String URL = "https://service.example/app/xpto"+VERSION+".asmx";
    public static String SOAP_ACTION = "https://service.example/app/";
    /**
     * Returns true when either the mobile or the Wi-Fi check of MobileInternetConnectionDetector
     * succeeds. Otherwise it shows the no-connection dialog and returns false. An exception from
     * the detector also shows the dialog and returns false, so callers get the same result for
     * "offline" and "check failed".
     */
    public static boolean isConnected(Context context) {
        Boolean test = false;
        Boolean mobileConnectionAvailable = false;
        Boolean wifiConnectionAvailable = false;

        try
        {
            MobileInternetConnectionDetector mobileInternetDetector = new MobileInternetConnectionDetector(context);
            mobileConnectionAvailable = mobileInternetDetector.checkMobileInternetConn();
            wifiConnectionAvailable = mobileInternetDetector.checkWIFIInternetConn();

            if (!(wifiConnectionAvailable || mobileConnectionAvailable)) {
                    // test is still false on this branch, so the dialog gets the same last
                    // argument as the one in the catch block.
                    ShowAlertDialog.showAlertDialog(context,
                            context.getResources().getString(R.string.message_no_connection),
                            context.getResources().getString(R.string.message_no_connection_extended)
                             , test);
            } else {
                test = true;
            }
            return test;
        }
        catch (Exception cc)
        {
            ShowAlertDialog.showAlertDialog(context,
                    context.getResources().getString(R.string.message_no_connection),
                    context.getResources().getString(R.string.message_no_connection_extended)
                    , false);
        }
        return false;
    }

    /*Versao silenciosa. Nao mostra nada.*/
    public static boolean isConnectedSilent(Context context) {
        // Makes the same two checks as isConnected but shows no dialog and has no catch, so a
        // detector exception reaches the caller.
        Boolean mobileConnectionAvailable = false;
        Boolean wifiConnectionAvailable = false;
        MobileInternetConnectionDetector mobileInternetDetector = new MobileInternetConnectionDetector(context);
        mobileConnectionAvailable = mobileInternetDetector.checkMobileInternetConn();
        wifiConnectionAvailable = mobileInternetDetector.checkWIFIInternetConn();
        return wifiConnectionAvailable || mobileConnectionAvailable;
    }
    /**
     * Looks only at the active network. It is true only when that network exists, is connected and
     * is of type Wi-Fi. A missing service or any exception leaves the result false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean wifiConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            wifiConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception ignored) {
        }
        return wifiConnected;
    }
    /**
     * Encrypts the JSON and sends it as the single property "input" of method pMethodName, using
     * the SOAP action SOAP_ACTION + pMethodName. It then decrypts the primitive reply. On error it
     * returns the exception message, or a fixed Portuguese notice when the message is null. That
     * text is not encrypted, and its type is the same as a normal reply.
     */
    public static String invokeJSONWS(String pJSon, String pMethodName) {
        String Soap_Action_End;
        SoapObject rpc;
        String result;

        // encrypt returns the empty string when it throws, so a failed encryption still sends a
        // request.
        String jsonx = encrypt(pJSon);

        rpc = new SoapObject(NAMESPACE, pMethodName);
        PropertyInfo pi =  new PropertyInfo();
        pi.setName("input");
        pi.setValue(jsonx);
        pi.setType(String.class);
        rpc.addProperty(pi);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 serialises the call in the form .NET ASMX services read; every
        // SOAP helper here sets it.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE androidHttpTransport = null;
        try {
            androidHttpTransport = new HttpTransportSE(URL);
            Soap_Action_End = SOAP_ACTION + pMethodName;
            androidHttpTransport.call(Soap_Action_End, envelope);
            // The cast requires a simple-typed return; a complex response raises
            // ClassCastException, which the catch handles like a transport error.
            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            result = res.toString();
            androidHttpTransport.reset();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String errorFormated = getprintStackTrace(e);
                String strlog_timestamp = DateUtil.getStrSysDate();
                // Logging is wrapped in its own catch-all so that a failing database or reflection
                // lookup cannot stop the error message below from being returned.
                DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                XPTO_DB.newLog(strlog_timestamp,"invokeJSONWS",errorFormated);
            } catch (Exception ignored) {
            }
            String ErroMessage = e.getMessage();
            if (ErroMessage == null)
            {
                ErroMessage = "O Servidor passa por instabilidade. Tente mais tarde.";
            }

            return ErroMessage;
        }
        // Only a successful reply reaches decrypt; if decryption throws, the caller receives the
        // empty string.
        result = decrypt(result);
        return result;
    }
    /**
     * Works like invokeJSONWS, but the encrypted JSON goes under the property name "param". The
     * envelope's xsd and enc namespaces are also set explicitly.
     */
    public static String invokeJSONWSWithParam(String pAPPKey, String pJSon, String pMethodName) {
        String Soap_Action_End;
        SoapObject rpc;
        String result;
        String jappkey = encrypt(pAPPKey);
        String jsonx = encrypt(pJSon);
        rpc = new SoapObject(NAMESPACE, pMethodName);

        PropertyInfo pi =  new PropertyInfo();
        pi.setName("param");
        pi.setValue(jsonx);
        pi.setType(String.class);
        rpc.addProperty(pi);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // xsd and enc are set to the XML Schema and SOAP encoding namespaces used when the
        // envelope is serialised.
        envelope.xsd = "http://www.w3.org/2001/XMLSchema";
        envelope.enc="http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE androidHttpTransport = null;

        try {
            androidHttpTransport = new HttpTransportSE(URL);
            Soap_Action_End = SOAP_ACTION + pMethodName;
            androidHttpTransport.call(Soap_Action_End, envelope);
            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            result = res.toString();
            androidHttpTransport.reset();
        } catch (Exception e) {
                try {
                    String errorFormated = getprintStackTrace(e);
                    String strlog_timestamp = DateUtil.getStrSysDate();
                    DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                    XPTO_DB.newLog(strlog_timestamp,"invokeJSONWSWithParam",errorFormated);
                } catch (Exception ignored) {
                }
            e.printStackTrace();
            String ErroMessage = e.getMessage();
            if (ErroMessage == null)
            {
                ErroMessage = "O Servidor passa por instabilidade. Tente mais tarde.";
            }

            return ErroMessage;
        }
        result = decrypt(result);
        return result;
    }

    /*Chamada sem criptografia do parametro e da resposta.*/
    public static String serverCallWithParam(String pExtKey, String pJSon, String pMethodName) {
        String Soap_Action_End;
        SoapObject rpc;
        String result;

        // pJSon is sent as given under "param", and the raw reply is returned without decrypt.
        // Because the return sits inside the try, the caller gets either the reply or the error
        // text.
        rpc = new SoapObject(NAMESPACE, pMethodName);

        PropertyInfo pi =  new PropertyInfo();
        pi.setName("param");
        pi.setValue(pJSon);
        pi.setType(String.class);
        rpc.addProperty(pi);
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.xsd = "http://www.w3.org/2001/XMLSchema";
        envelope.enc = "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(rpc);
        try {
            androidHttpTransport = new HttpTransportSE(URL);
            Soap_Action_End = SOAP_ACTION + pMethodName;
            androidHttpTransport.call(Soap_Action_End, envelope);

            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            result = res.toString();

            androidHttpTransport.reset();
            return result;
        } catch (Exception e) {
                try {
                    String errorFormated = getprintStackTrace(e);
                    String strlog_timestamp = DateUtil.getStrSysDate();
                    DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                    XPTO_DB.newLog(strlog_timestamp, "invokeJSONWSWithParam", errorFormated);
                } catch (Exception ignored) {
                }
                e.printStackTrace();
                String ErroMessage = e.getMessage();
                if (ErroMessage == null) {
                    ErroMessage = "O Servidor passa por instabilidade. Tente mais tarde.";
                }
                return ErroMessage;
        }
    }
    /**
     * Each Param_Arg becomes one property, in array order, named PARAM_NAME and holding
     * encrypt(PARAM_VALUE). For example, args ("a","x") and ("b","y") produce a=encrypt("x") then
     * b=encrypt("y"). With no args the method element is sent with no properties.
     */
    public static String invokeJSONWSWithArrayParam(String pMethodName, Param_Arg... params)
    {
        String Soap_Action_End;
        SoapObject rpc;
        String result;
        rpc = new SoapObject(NAMESPACE, pMethodName);
        for (Param_Arg param: params)
        {
            PropertyInfo pi =  new PropertyInfo();
            pi.setName(param.PARAM_NAME);
            pi.setValue(encrypt(param.PARAM_VALUE));
            pi.setType(String.class);
            rpc.addProperty(pi);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.xsd = "http://www.w3.org/2001/XMLSchema";
        envelope.enc="http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE androidHttpTransport = null;

        try {
            androidHttpTransport = new HttpTransportSE(URL);
            Soap_Action_End = SOAP_ACTION + pMethodName;
            androidHttpTransport.call(Soap_Action_End, envelope);
            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            result = res.toString();
            androidHttpTransport.reset();
        } catch (Exception e) {
            try {
                String errorFormated = getprintStackTrace(e);
                String strlog_timestamp = DateUtil.getStrSysDate();
                DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                XPTO_DB.newLog(strlog_timestamp, "invokeJSONWSWithArrayParam", errorFormated);
            } catch (Exception ignored) {
            }
            e.printStackTrace();
            String ErroMessage = e.getMessage();
            if (ErroMessage == null) {
                ErroMessage = "O Servidor passa por instabilidade. Tente mais tarde.";
            }
            return ErroMessage;
        }
        result = decrypt(result);
        return result;
    }
    /**
     * The try-with-resources closes the stream. A malformed URL, an I/O error or any other
     * exception yields null, and BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap downloadImageFromUrl(String src) {
        Bitmap myBitmap;
        try (InputStream input = new URL(src).openStream()) {
            // Decode Bitmap
            myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Lists the app's external Pictures directory and deletes every entry whose name equals
     * photo_file exactly. The result of delete is ignored.
     */
    public static void DeleteFile(Context context,String photo_file)
    {
        String mCurrentPhotoPath;
        mCurrentPhotoPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();

        File f = new File(mCurrentPhotoPath);
        File[] files = f.listFiles();

        for (File inFile : files) {
            if (Objects.equals(inFile.getName(), photo_file)) {
                inFile.delete();
            }
        }
    }

    /**
     * Copies src into dst in 1 KB chunks; FileOutputStream creates or truncates dst. The nested
     * finally blocks close the output before the input, and they close the input even when opening
     * the output fails. I/O errors propagate to the caller.
     */
    public static void CopyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0){

                    // read returns -1 at end of stream, which ends the loop; only the bytes
                    // actually read are written.
                    outStream.write(buffer, 0, length);

                }
            }
            finally {
                outStream.close();
            }
        }
        finally {
            inStream.close();
        }
    }
    /**
     * Delegates to Aes256.encrypt with a fixed key literal. Any exception is printed and the empty
     * string is returned instead.
     */
    public static String encrypt(String pStr){
        String feed = "";
        try {
            feed = Aes256.encrypt(pStr,"YOUR_SECRET_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feed;
    }
    /**
     * Uses the same key literal as encrypt, so the two must change together, and the server's side
     * must match, for replies to decode. A failure returns the empty string.
     */
    public static String decrypt(String pStr){
        String result = "";
        try {
            result = Aes256.decrypt(pStr,"YOUR_SECRET_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Writes the bitmap as a JPEG at quality 95 to fileName in the app's external Pictures
     * directory and returns the absolute path. It returns the empty string if creating, opening or
     * writing the file fails. createNewFile leaves an existing file in place, and FileOutputStream
     * then truncates it, so the same name is overwritten. requireNonNull throws when the directory
     * is unavailable.
     */
    public static String bitmapToFile(Context MyContext,Bitmap bitmap,String fileName) {

        String mCurrentPhotoPath;

        String pictures = Objects.requireNonNull(MyContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString();

        File file = new File(pictures, fileName);

        try {
            file.createNewFile();
        } catch (Exception ignored) {
            return "";
        }

        //Convert bitmap to byte array
        Bitmap myBitmap = bitmap;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The JPEG is encoded fully in memory first, so the file is opened only once the whole
        // byte array is ready.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
        byte[] bitmapdata = bos.toByteArray();
        //write the bytes in file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (Exception ignored) {
            return "";
        }
        try {
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception ignored) {
            return "";
        } finally {
            try {
                // The file stream may already be closed by the try, and a second close of a
                // FileOutputStream has no effect. This close matters when write or flush threw.
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCurrentPhotoPath = file.getAbsolutePath();

        return mCurrentPhotoPath;
    }
    /**
     * Copies fileName from the app-specific Pictures directory into the shared public Pictures
     * directory. It then asks MediaScannerConnection to index the copy; the scan callback only
     * logs the path and uri. IOExceptions are logged as warnings, but a NullPointerException from
     * requireNonNull is not caught.
     */
    public static void transferInternalFileToExternalPictureDir(Context context, final String fileName) {

        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(externalStoragePublicDirectory, fileName);

        try {
            // mkdirs creates the public directory when it is missing. Its result is ignored, so a
            // failure shows up as the IOException from opening the output.
            externalStoragePublicDirectory.mkdirs();

            String fileDirectoryString = Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString() + "/" + fileName;

            try (InputStream inputStream = new FileInputStream(fileDirectoryString);
                 OutputStream outputStream = new FileOutputStream(file)) {
                // The whole file goes through one buffer sized by available() and a single read,
                // so memory use grows with the file size.
                byte[] buffer = new byte[inputStream.available()];

                inputStream.read(buffer);
                outputStream.write(buffer);
            }

            MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null,
                    (path, uri) -> {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    });
        } catch (IOException e) {

            Log.w("ExternalStorage", "Error writing " + file, e);
        }
    }

    public static void deleteExternalStoragePublicPicture(String fileName) {
        // Create a path where we will place our picture in the user's
        // public pictures directory and delete the file.  If external
        // storage is not currently mounted this will fail.
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(externalStoragePublicDirectory, fileName);
        // The boolean from delete is dropped, so a missing file or a failed delete passes
        // silently.
        file.delete();
    }

    public static boolean hasExternalStoragePublicPicture(String fileName) {
        // Create a path where we will place our picture in the user's
        // public pictures directory and check if the file exists.  If
        // external storage is not currently mounted this will think the
        // picture doesn't exist.
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(externalStoragePublicDirectory, fileName);
        return file.exists();
    }


    /**
     * Invokes the static ActivityThread.currentApplication() by reflection so that code without a
     * Context can still build a DBController. Any reflection failure is thrown as Exception, and
     * every caller here wraps the call in a catch-all.
     */
    public static Application getApplicationUsingReflection() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null, (Object[]) null);
    }



    /**
     * Renders the exception's full stack trace, as printStackTrace prints it, into a string for
     * the log table.
     */
    public static String getprintStackTrace(Exception ee) {

        StringWriter sw= new StringWriter();
        PrintWriter pw= new PrintWriter(sw);
        ee.printStackTrace(pw);
        String stacktrace = sw.toString();
        return stacktrace;
    }


    /**
     * Scales the image so its longer side equals maxSize, keeps the aspect ratio and truncates the
     * other side. For example, 4000x3000 with maxSize 1000 gives a ratio of 1.333, so the result
     * is 1000x750. A 3000x4000 image gives 750x1000. A square image takes the else branch and
     * becomes maxSize x maxSize. Smaller images are enlarged too, since createScaledBitmap is
     * always called.
     */
    public static Bitmap getResizedBitmapIfNeed(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        // A ratio above 1 means the image is wider than it is tall, so width becomes the bound.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * The bound is MaxKb KB. The result is decoded back from the JPEG, so its pixel size and
     * in-memory footprint stay the same; only the encoded size was limited.
     */
    public static Bitmap compressImage(Bitmap bitmap,int MaxKb) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The quality-100 pass gives the first size the loop tests; if it already fits, the loop
        // never runs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality = 90;
        // Tries quality 100, then 90, 80 and so on. Integer division lets up to MaxKb * 1024 + 1023
        // bytes pass. If quality 0 is still too large, the next pass uses -10, which
        // compress rejects with an exception.
        while(outputStream.toByteArray().length / 1024 > MaxKb) {

            // reset drops the previous encoding so that the next size test measures only the new
            // one.
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality, outputStream);
            quality = quality - 10;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return BitmapFactory.decodeStream(inputStream,null,null);
    }

    /**
     * Reads the system Resources configuration, not an Activity's, and returns one of the
     * Configuration orientation constants.
     */
    public static int getScreenOrientation()
    {
        return Resources.getSystem().getConfiguration().orientation;
    }

    /***
     *
     * @param context
     * @param pictureName
     * Evidencia da Prova
     * @param prova
     * Codigo da prova para anexar
     *
     * @return
     * 0 = Sucesso
     * -10 = Falha Integracao
     * <-1 = Outros
     */
    public static StatusCode uploadFileToServer(Context context, String pictureName, String prova){
        // Opens pictureName from the app's Pictures directory. An empty file returns code -11.
        // Otherwise the stream is sent by HttpFileUpload to URL + "/SETDOCF2", tagged "Prova:" +
        // prova, and the XML reply is parsed by StatusCode.parseXmlRet. Code 0 is returned as is.
        // Any other server code is logged and becomes -10, keeping the server's message.
        // Exceptions during the upload, or while opening the file, also give -10 with the
        // exception's message.
        StatusCode retCodeStatus = new StatusCode();
        try (FileInputStream fstrm = new FileInputStream(Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString() + "/" + pictureName)) {
            // The channel size gives the file length without reading the stream, so fstrm is still
            // at its start when Send_Now reads it.
            if (fstrm.getChannel().size() <= 0)
            {
                retCodeStatus.CODE = -11;
                retCodeStatus.MESSAGE = "Arquivo de tamanho zero parece estar corrompido.";
                return retCodeStatus;
            }
            try {
                HttpFileUpload hfu = new HttpFileUpload(URL + "/SETDOCF2", pictureName, "Prova:" + prova);
                hfu.Send_Now(fstrm);
                retCodeStatus = StatusCode.parseXmlRet(hfu.responseString);
                if(retCodeStatus.CODE == 0) return retCodeStatus;
                try {
                    // The caller's context is used here, whereas the catch blocks reach the
                    // Application through reflection.
                    DBController dbc = new DBController(context);
                    dbc.newLog(DateUtil.getStrSysDate(),"uploadFileToServer",retCodeStatus.MESSAGE);
                }
                catch (Exception ignored) {
                }
                // Only the code is replaced; the server's MESSAGE, which was just logged, is
                // returned to the caller.
                retCodeStatus.CODE = -10;
            }
            catch (Exception err) {
                try {
                    String errorFormated = getprintStackTrace(err);
                    String strlog_timestamp = DateUtil.getStrSysDate();
                    DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                    XPTO_DB.newLog(strlog_timestamp,"uploadFileToServer",errorFormated);
                } catch (Exception ignored) {
                }
                retCodeStatus.CODE = -10;
                retCodeStatus.MESSAGE = err.getMessage();
            }

            return retCodeStatus;

        } catch (Exception ezz) {
            // Catches failures to open the file, such as a missing file or a null external
            // directory, and also anything thrown by the size check.
            try {
                String errorFormated = getprintStackTrace(ezz);
                String strlog_timestamp = DateUtil.getStrSysDate();
                DBController XPTO_DB = new DBController(getApplicationUsingReflection());
                XPTO_DB.newLog(strlog_timestamp,"uploadFileToServer",errorFormated);
            } catch (Exception ignored) {
            }

            retCodeStatus.CODE = -10;
            retCodeStatus.MESSAGE = ezz.getMessage();
        }

        return retCodeStatus;
    }
    /*Chama com Array Objecto*/
    public static StatusCode serverCallWithParamArray(Context context, String Type, String ServiceName, String pMethodName, Boolean catchCall, ArrayList<Param_Arg> Params) {
        // Sends the Params values without encryption, in list order. The endpoint is NAMESPACE +
        // ServiceName and the SOAP action is NAMESPACE + pMethodName, not URL or SOAP_ACTION. On
        // success the raw reply goes into MESSAGE, and CODE keeps the value from new StatusCode().
        StatusCode statusCode = new StatusCode();

        SoapObject rpc;
        String result;

        rpc = new SoapObject(NAMESPACE, pMethodName);

        for (Param_Arg param: Params)
        {
            PropertyInfo pi =  new PropertyInfo();
            pi.setName(param.PARAM_NAME);
            pi.setValue(param.PARAM_VALUE);
            pi.setType(String.class);
            rpc.addProperty(pi);
        }
        HttpTransportSE androidHttpTransport = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.xsd = "http://www.w3.org/2001/XMLSchema";
        envelope.enc = "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(rpc);
        try {
            androidHttpTransport = new HttpTransportSE(NAMESPACE + ServiceName);
            androidHttpTransport.call(NAMESPACE + pMethodName, envelope);

            SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
            result = res.toString();

            statusCode.MESSAGE = result;

            androidHttpTransport.reset();
            return statusCode;
        } catch (Exception connectException) {

            if (catchCall) {
                // With catchCall, the failed call is stored through Future_Call.Create, with
                // Params serialised by Gson. A stored result of 0 becomes code 1 with "Integração
                // Pendente", so callers can tell a queued call from a delivered one. Other codes
                // from Create are returned unchanged.
                statusCode = Future_Call.Create(context, new Future_Call(Type, ServiceName, pMethodName, catchCall, new Gson().toJson(Params)));
                if(statusCode.CODE == 0) {
                    statusCode.CODE = 1;
                    statusCode.MESSAGE = "Integração Pendente";
                }
                return statusCode;
            }

            // Without catchCall, the result is -1 and the message has the exception text appended.
            statusCode.CODE = -1;
            statusCode.MESSAGE = "O Servidor passa por instabilidade. Tente mais tarde:" + connectException.getMessage();
            return statusCode;
        }
    }

    /**
     * Loads the queued calls for the given MenuAction values and replays them one by one. A
     * success deletes the entry and moves on. A failure whose FUTURE flag parses as true stops the
     * loop. Any other failure deletes the entry and continues. The status returned belongs to the
     * last call processed; an empty queue returns a fresh StatusCode, and any exception gives -1.
     */
    public static StatusCode wakeupForFutureCall(Context context, String ... MenuAction) {
        StatusCode retCodeStatus = new StatusCode();
        try {
            ArrayList<Future_Call> future_calls;
            future_calls = Future_Call.GetList(context, MenuAction);
            for (Future_Call future_call : future_calls) {
                Type listType = new TypeToken<ArrayList<Param_Arg>>(){}.getType();
                // PARAMETERS is passed through Utility.fromBase64 before Gson reads it as a
                // Param_Arg list, so stored entries must be in the form that decoding expects.
                ArrayList<Param_Arg> listPM = new Gson().fromJson(Utility.fromBase64(future_call.PARAMETERS), listType);
                // catchCall is false here, so a failed replay is never queued again as a new
                // entry.
                retCodeStatus = serverCallWithParamArray(context, future_call.TYPE, future_call.SERVICENAME, future_call.METHODCALL, false, listPM);
                if(retCodeStatus.CODE == 0) {
                    //Deu certo entao tira
                    Future_Call.Delete(context, future_call.UID);
                }else if(Boolean.parseBoolean(future_call.FUTURE)){
                    //Se nao deu certo, volta para fila se o parametro igual True, seno just deleta
                    if (Future_Call.TotalDaysBetween(future_call.TIMESTAMP) > 3) {
                        //O Timestamp e um de Referencia para saber qunto tempo passou em dias para ter deletado por tentativa sem sucesso
                        Future_Call.Delete(context, future_call.UID);
                        // The raw PARAMETERS of the dropped call are written to the log table, so
                        // its data remains recorded after Delete.
                        try {
                            DBController XPTO_DB = new DBController(context);
                            XPTO_DB.newLog(DateUtil.getStrSysDate(), "SystemUtils.wakeupForFutureCall", future_call.PARAMETERS);
                        } catch (Exception ignored) {
                        }
                        //Em casos assim eu devolvo OK, pois o status codigo é um de que nao
                        //deu certo mas essa função considera que deu certo para as demais
                        // function dar sequencia
                        retCodeStatus.CODE = 0;
                        // An entry older than 3 days is reported as 0 with an empty message,
                        // letting callers carry on as if it had succeeded.
                        retCodeStatus.MESSAGE = "";
                    }
                    // Later calls wait behind a pending one. For example, with A, B, C where a
                    // recent B fails: A is deleted, B stays, C is not tried, and B's failure
                    // status is returned.
                    break;//Para no primeiro registro que continua pendente
                }else{
                    //Nao e chamada futura: deleta
                    Future_Call.Delete(context, future_call.UID);
                }
            }
        } catch (Exception ex) {
            retCodeStatus.CODE = -1;
            retCodeStatus.MESSAGE = ex.getMessage();
        }
        return retCodeStatus;
    }
}
