/*
 * Keeps records linking an indicator item to a picture file name in the local Indicador_Doc table,
 * and loads those pictures from the app's external Pictures directory. Static methods query,
 * replace or delete rows through DBController and a raw SQL handle, each opening and closing its
 * own connection; several return a StatusCode whose CODE becomes -1 with the exception message
 * when a statement fails. JSON conversion uses org.json for a single record and Gson for arrays.
 * Bitmap helpers build the path as the Pictures directory plus "/" plus DC_FILE and decode it
 * either at full size or downsampled toward 75 by 75.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.seldevik.jhix.utils.StatusCode;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Indicador_Doc {
    public String        CD_EMPRESA           = "";
    public String        CD_CLASSE            = "";
    public String        CD_INDICADOR         = "";
    public String        CD_ITEM              = "";
    /**
     * Bare file name of the picture, resolved against the external Pictures directory by the
     * bitmap helpers.
     */
    public String        DC_FILE              = "";
    public String        ID_TIPO              = "" ;

    public Indicador_Doc() {}

    public Indicador_Doc( String CD_EMPRESA, String CD_CLASSE, String CD_INDICADOR,
                          String CD_ITEM, String DC_FILE, String ID_TIPO)
    {
        this.CD_EMPRESA  = CD_EMPRESA;
        this.CD_CLASSE   = CD_CLASSE ;
        this.CD_INDICADOR= CD_INDICADOR;
        this.CD_ITEM     = CD_ITEM ;
        this.DC_FILE     = DC_FILE ;
        this.ID_TIPO     = ID_TIPO ;
    }

    public static String toJSonString (Indicador_Doc Item)
    {
        // Builds the object by hand with the six key names; a JSONException is printed and turns
        // the result into null, so callers must check for null.
        JSONObject jsonDetail = null;
        try {
            jsonDetail = new JSONObject();
            jsonDetail.put( "CD_EMPRESA"        , Item . CD_EMPRESA	)	;
            jsonDetail.put( "CD_CLASSE"         , Item . CD_CLASSE	)	;
            jsonDetail.put( "CD_INDICADOR" 	   , Item . CD_INDICADOR)
            ;
            jsonDetail.put( "CD_ITEM"         , Item . CD_ITEM	)	;

            jsonDetail.put( "DC_FILE"         , Item . DC_FILE	)	;

            jsonDetail.put( "ID_TIPO"         , Item . ID_TIPO	)	;

            return jsonDetail.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Indicador_Doc[] toList (String strJason )
    {
         Gson gson = new Gson();
         // Expects a JSON array of objects; Gson maps fields by name, and a null or empty input
         // yields null rather than an empty array.
         Indicador_Doc[] result = gson.fromJson(strJason, Indicador_Doc[].class);

         return result ;
    }

    public static Bitmap              GetBitmap                         ( Context context , String DC_FILE)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Decodes at full size with no sampling; BitmapFactory returns null when the file is
        // absent or not an image.
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + DC_FILE;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static ArrayList<Indicador_Doc>   getListDocForTipo         (Context context, String CD_EMPRESA, String CD_CLASSE, String CD_INDICADOR, String ID_TIPO)
    {
        ArrayList<Indicador_Doc> list = new ArrayList<Indicador_Doc>();

        DBController db = new DBController(context);
        String selectQuery = " SELECT *  FROM   Indicador_Doc" ;
        selectQuery += " WHERE  CD_EMPRESA    = ?" ;
        selectQuery += " AND    CD_CLASSE     = ?" ;
        selectQuery += " AND    CD_INDICADOR  = ?" ;
        selectQuery += " AND    ID_TIPO       = ?" ;
        // Casting CD_ITEM to INTEGER sorts items numerically, so "2" comes before "10"; as text,
        // "10" would sort first.
        selectQuery += " ORDER BY CAST(CD_ITEM AS INTEGER)";


        SQLiteDatabase sqlDB = db.getWritableDatabase();
        // Arguments bind to the four placeholders in order: company, class, indicator, type.
        Cursor c = sqlDB.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_CLASSE, CD_INDICADOR, ID_TIPO });

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Indicador_Doc Item = new Indicador_Doc();
                // SELECT * is read by position, so the table's first six columns must be company,
                // class, indicator, item, file and type in that order.
                Item.CD_EMPRESA            = c.getString(0);
                Item.CD_CLASSE             = c.getString(1);
                Item.CD_INDICADOR          = c.getString(2);
                Item.CD_ITEM               = c.getString(3);
                Item.DC_FILE               = c.getString(4);
                Item.ID_TIPO               = c.getString(5);

                list.add(Item);
            } while (c.moveToNext());
        }

        c.close();
        sqlDB.close();
        db.close();
        return list;
    }

    public static ArrayList<Indicador_Doc>   getListDistinctDocForTipo        (Context context, String CD_EMPRESA)
    {
        ArrayList<Indicador_Doc> list = new ArrayList<Indicador_Doc>();

        DBController db = new DBController(context);
        // A constant '0' in every key column makes DISTINCT collapse rows by DC_FILE alone, so
        // three items sharing one file name give a single entry whose other fields are "0".
        String selectQuery = "  SELECT DISTINCT"                    ;
        selectQuery += "   		  '0' CD_EMPRESA	" ;
        selectQuery += "   		, '0' CD_CLASSE		" ;
        selectQuery += "   		, '0' CD_INDICADOR	" ;
        selectQuery += "   		, '0' CD_ITEM		" ;
        selectQuery += "   		, DC_FILE			" ;
        selectQuery += "   		, '0' ID_TIPO		" ;
        selectQuery += "   FROM INDICADOR_DOC		" ;
        selectQuery += "   WHERE CD_EMPRESA 	= 	?" ;


        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(selectQuery, new String[] { CD_EMPRESA });

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Indicador_Doc Item = new Indicador_Doc();
                Item.CD_EMPRESA            = c.getString(0);
                Item.CD_CLASSE             = c.getString(1);
                Item.CD_INDICADOR          = c.getString(2);
                Item.CD_ITEM               = c.getString(3);
                Item.DC_FILE               = c.getString(4);
                Item.ID_TIPO               = c.getString(5);

                list.add(Item);
            } while (c.moveToNext());
        }

        c.close();
        sqlDB.close();
        db.close();
        return list;
    }

    /*
    * Replaces all local rows with the given items.
    * */
    public void updateDBIndicador_Doc(Context context, Indicador_Doc[] TipoVerificacao)
    {
        // Clears the whole table, not only rows of one company, then inserts each given item in
        // array order; rows absent from the array are gone afterwards.
        DBController db = new DBController(context);
        // Delete all rows 
        db.clearIndicador_Doc();
        for (int i = 0; i < TipoVerificacao.length; i++) {
            // Inserting Items in database
            db.newIndicador_Doc( TipoVerificacao [i] );
        }
        db.close();

    }
    public static StatusCode       updateDBIndicador_Docset(Context context, Indicador_Doc[] TipoVerificacao)
    {
        StatusCode    result = new StatusCode();
        DBController db = new DBController(context);

        try
        {
            // Each item is deleted by its five-field key before insertion, so sending an item
            // again replaces its row rather than adding a second, and rows of other items stay.
            for (int i = 0; i < TipoVerificacao.length; i++) {
                Indicador_Doc doc = TipoVerificacao[i];
                // Delete the previous row of this item
                Indicador_Doc.DeleteDocItem(context
                        , doc.CD_EMPRESA
                        , doc.CD_CLASSE
                        , doc.CD_INDICADOR
                        , doc.CD_ITEM
                        , doc.ID_TIPO);
                // Inserting Items in database
                db.newIndicador_Doc(doc);
            }
        }
        catch (Exception e)
        {
            // An exception from an insert ends the loop; items before it remain written and the
            // rest are skipped.
            result.CODE     = -1;
            result.MESSAGE  =  e.getMessage();
        }
        db.close();
        return result;
    }

    public Bitmap               GetCurrentBitmap ( Context context )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Instance variant of GetBitmap that uses this object's DC_FILE and decodes a reduced copy
        // for small previews.
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + DC_FILE;

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds true the call returns no bitmap and only fills outWidth and
        // outHeight in options, which calculateInSampleSize reads.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 75, 75);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass must reset inJustDecodeBounds, otherwise it would again return null.
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1, meaning no reduction, which is also the result when the image already fits
        // within reqWidth by reqHeight.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Halving first keeps the decoded size at or above the request: for a 400 by 300 image
            // and 75 by 75, the halves 200 and 150 allow 2 and then 4, since 100 and 75 still
            // reach 75, and stop before 8, giving 4 and a 100 by 75 decode.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and 
            // keeps both height and width larger than the requested height and 
            // width.
            while ((halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static boolean       findByName                          ( Context context , String DC_FILE)
    {
        DBController db = new DBController(context);
         String selectQuery = " SELECT COUNT(*)  FROM   Indicador_Doc" ;
         // UPPER on the column and toUpperCase on the argument make the name match
         // case-insensitive, so "Foto.JPG" finds "foto.jpg".
         selectQuery += " WHERE  UPPER(DC_FILE)    =?" ;

        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(selectQuery, new String[] { DC_FILE.toUpperCase() });

        int max = 0 ;
        // read the count
        if (c.moveToFirst()) {
            do {
                // COUNT(*) yields one row, so the loop reads it once; true means at least one row
                // uses the name.
                max = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        sqlDB.close();
        db.close();

        return  max > 0;
    }

    /**
     * Gson writes every public field under its own name, the same keys toJSonString writes by
     * hand.
     */
    public static String                  Indicador_DoctoJson ( Indicador_Doc doc )
    {
        Gson gson = new Gson();
        return gson.toJson(doc);

    }

    public static Indicador_Doc           toIndicador_Doc     (String Indicador_DoctoJson)
    {
        Gson gson = new Gson();
        // Input must be a JSON array, even for one record; only its first element is returned, and
        // an empty array throws ArrayIndexOutOfBoundsException.
        Indicador_Doc[] result =   gson.fromJson(Indicador_DoctoJson, Indicador_Doc[].class);
        return result[0];
    }

    public static void                    updateIndicador_Doc (Context context,  Indicador_Doc doc)
    {
        DBController db = new DBController(context);
        // Inserts without deleting any existing row first, unlike updateDBIndicador_Docset.
        db.newIndicador_Doc(doc);
        db.close();
    }

    public StatusCode                     SetListDocTipo( Context context
            , ArrayList<Indicador_Doc> lstItens
            , String CD_EMPRESA
            , String CD_CLASSE
            , String CD_INDICADOR
            , String ID_TIPO)
    {
        StatusCode    result = new StatusCode();
        DBController db = new DBController(context);
        String DELETE = "";

        // Replaces the whole set for one company, class, indicator and type: the delete clears
        // that set and each list item is inserted after it; items are not checked against these
        // keys.
        DELETE  = " DELETE FROM Indicador_Doc ";
        DELETE += " WHERE     CD_EMPRESA      = ?" ;
        DELETE += " AND       CD_CLASSE       = ?" ;
        DELETE += " AND       CD_INDICADOR    = ?" ;
        DELETE += " AND       ID_TIPO         = ?" ;


        try
        {
            SQLiteDatabase sqlDB = db.getWritableDatabase();
            sqlDB.execSQL(DELETE, new Object[] { CD_EMPRESA, CD_CLASSE, CD_INDICADOR, ID_TIPO });

            // Delete and inserts run as separate statements with no transaction, so an exception
            // partway leaves the set deleted and only earlier items inserted; an empty list simply
            // clears the set.
            for (int i = 0; i < lstItens.size(); i++) {
                // Inserting Items in database
                db.newIndicador_Doc(lstItens.get(i));
            }
        }
        catch (Exception e)
        {
            result.CODE     = -1;
            result.MESSAGE  =  e.getMessage();
        }
        db.close();

        return result;
    }
    public static StatusCode              DeleteDocAll   (Context context, String CD_EMPRESA
                                                                        , String CD_ATIVIDADE
                                                                        , String CD_CLASSE
                                                                        , String CD_INDICADOR
                                                                        , String ID_TIPO )
    {

        StatusCode    result = new StatusCode();

        DBController db = new DBController(context);
        String DELETE = "";

        // Unlike the other deletes this one also filters on CD_ATIVIDADE, removing every item of
        // the matching set within that activity.
        DELETE  = " DELETE FROM Indicador_Doc ";
        DELETE += " WHERE     CD_EMPRESA      = ?" ;
        DELETE += " AND       CD_ATIVIDADE    = ?" ;
        DELETE += " AND       CD_CLASSE       = ?" ;
        DELETE += " AND       CD_INDICADOR    = ?" ;
        DELETE += " AND       ID_TIPO         = ?" ;

        try
        {
            SQLiteDatabase sqlDB = db.getWritableDatabase();
            sqlDB.execSQL(DELETE, new Object[] { CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, ID_TIPO });
        }
        catch (Exception e)
        {
            result.CODE     = -1;
            result.MESSAGE  =  e.getMessage();
        }
        db.close();

        return result;
    }
    public static StatusCode              DeleteDocItem  (  Context context, String CD_EMPRESA
                                                          , String CD_CLASSE
                                                          , String CD_INDICADOR
                                                          , String CD_ITEM     // item deletado.
                                                          , String ID_TIPO)
    {
        StatusCode    result = new StatusCode();
        DBController db = new DBController(context);
        String DELETE = "";

        DELETE  = "DELETE FROM Indicador_Doc ";
        DELETE += " WHERE CD_EMPRESA=?" ;
        DELETE += " AND    CD_CLASSE     =?" ;
        DELETE += "  AND  CD_INDICADOR=?" ;
        DELETE += " AND ID_TIPO=?" ;
        DELETE += " AND CD_ITEM=?" ;

        try
        {
            SQLiteDatabase sqlDB = db.getWritableDatabase();
            // Arguments follow the placeholders, not the parameter list: ID_TIPO comes before
            // CD_ITEM because the WHERE clause names them in that order.
            sqlDB.execSQL(DELETE, new Object[] { CD_EMPRESA, CD_CLASSE, CD_INDICADOR, ID_TIPO, CD_ITEM });
        }
        catch (Exception e)
        {
            result.CODE     = -1;
            result.MESSAGE  =  e.getMessage();
        }
        db.close();
        return result;
    }


    public static Bitmap GetBitMapFromDir(Context context, String DC_FILE)
    {
        Bitmap result = null;

        try
        {
            // Scans the Pictures directory instead of building the path, comparing each entry's
            // name with DC_FILE exactly, case included.
            String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            File directory = new File(path);
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                File img = files[i];
                // getName holds no separator, so lastIndex is -1 and the whole name is compared.
                int lastIndex =  img.getName().lastIndexOf("/");

                if (DC_FILE.equals(img.getName().substring(lastIndex + 1)))
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    result = BitmapFactory.decodeFile(img.getAbsolutePath(), options);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, such as an unreadable directory where listFiles returns null, is logged
            // and leaves result null.
            Log.i("Erro:", e.getMessage());
        }

        return result;
    }
    public static ArrayList<Indicador_Doc>   GetAllDocsFromIndicador(Context context, String CD_EMPRESA, String CD_ATIVIDADE) {

        ArrayList<Indicador_Doc> list = new ArrayList<Indicador_Doc>();

        DBController db = new DBController(context);
        String selectQuery = " SELECT *  FROM   Indicador_Doc" ;
        selectQuery += " WHERE  CD_EMPRESA    = ?" ;
        selectQuery += " AND    CD_ATIVIDADE  = ?" ;
        // CD_ITEM here sorts as text, so item "10" comes before "2", unlike the numeric sort of
        // getListDocForTipo.
        selectQuery += " ORDER  BY CD_CLASSE, CD_INDICADOR, CD_ITEM" ;


        SQLiteDatabase sqlDB = db.getWritableDatabase();
        Cursor c = sqlDB.rawQuery(selectQuery, new String[] { CD_EMPRESA, CD_ATIVIDADE });

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Indicador_Doc Item = new Indicador_Doc();
                // Columns are read by position from SELECT *, as in getListDocForTipo.
                Item.CD_EMPRESA            = c.getString(0);
                Item.CD_CLASSE             = c.getString(1);
                Item.CD_INDICADOR          = c.getString(2);
                Item.CD_ITEM               = c.getString(3);
                Item.DC_FILE               = c.getString(4);
                Item.ID_TIPO               = c.getString(5);

                list.add(Item);
            } while (c.moveToNext());
        }
        c.close();
        sqlDB.close();
        db.close();

        return list;
    }


}
