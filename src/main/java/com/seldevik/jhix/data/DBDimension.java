/*
 * Holds one dimension record and moves such records between JSON and a local table. toDBDimension
 * parses a reply into an array, and updateDBDimension replaces the table's contents with that
 * array. DBDimensionJson serializes a single record back to JSON.
 */
package com.seldevik.jhix.data;

import android.content.Context;

import com.google.gson.Gson;

public class DBDimension {

  public String CD_EMPRESA                                       = "";
  public String ID                                               = "";
  public String NM_ANO                                           = "";
  public String NM_MES                                           = "";
  public String TYPE                                             = "";
  public String CD_DIMEN_1                                       = "";
  public String DC_DIMEN_1                                       = "";
  public String CD_DIMEN_2                                       = "";
  public String DC_DIMEN_2                                       = "";
  public String CD_DIMEN_3                                       = "";
  public String DC_DIMEN_3                                       = "";
  public String CD_DIMEN_4                                       = "";
  public String DC_DIMEN_4                                       = "";
  public String CD_DIMEN_5                                       = "";
  public String DC_DIMEN_5                                       = "";
  public String CD_DIMEN_6                                       = "";
  public String DC_DIMEN_6                                       = "";


  /**
   * The constructor overwrites the empty-string initializers, so every new instance starts with
   * "0" in each field. Gson uses this constructor when it parses, so a field absent from the JSON
   * stays "0".
   */
  public DBDimension(){
     
    
    //-----init
    CD_EMPRESA                                       = "0";
    ID                                               = "0";
    NM_ANO                                           = "0";
    NM_MES                                           = "0";
    TYPE                                             = "0";
    CD_DIMEN_1                                       = "0";
    DC_DIMEN_1                                       = "0";
    CD_DIMEN_2                                       = "0";
    DC_DIMEN_2                                       = "0";
    CD_DIMEN_3                                       = "0";
    DC_DIMEN_3                                       = "0";
    CD_DIMEN_4                                       = "0";
    DC_DIMEN_4                                       = "0";
    CD_DIMEN_5                                       = "0";
    DC_DIMEN_5                                       = "0";
    CD_DIMEN_6                                       = "0";
    DC_DIMEN_6                                       = "0";
  }
  
  /**
   * Gson writes every field, including those still at "0".
   */
  public static String DBDimensionJson( DBDimension  _data){
    String str = "";
    Gson gson = new Gson();
    str = gson.toJson( _data );
    return str;
  }
  
  /**
   * First tries the text as a JSON array. When that parse throws, the text is wrapped in brackets
   * and parsed again, so {"ID":"1"} becomes a one-element array. If the second parse also fails,
   * its exception reaches the caller.
   */
  public static DBDimension[] toDBDimension(String json ){
    DBDimension[] data = null;
    try{
    Gson gson = new Gson();
    data = gson.fromJson( json , DBDimension[].class);
    }catch ( Exception e){
      // a single object is wrapped into an array
      Gson gson = new Gson();
      data = gson.fromJson( "["+json+"]" , DBDimension[].class);
    }
     
    return data;
  }


  public void updateDBDimension( Context _ctx, DBDimension[]  data ){
      DBController db = new DBController(_ctx);
      try {
      // The table is emptied before the inserts. A failure during the loop therefore leaves only
      // the records inserted before it.
      db.clearDIMENSION();

      DBDimension reg = new DBDimension();
      // A null array throws here, after the clear. The finally block still closes the database,
      // and the exception propagates to the caller.
      for (int i = 0; i < data.length; i++ ){
          reg = data[i];                                          
          db.newDBDimension(reg );                                      
      }
      } finally {
          // Runs on both success and failure, so the helper is never left open by this method.
          db.close();
      }
  }
  
}
