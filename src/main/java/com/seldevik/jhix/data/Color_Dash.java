/*
 * Supplies a fixed set of dashboard colour entries for one company and stores them in a local
 * table by clearing it and inserting each entry. initializeHardCodeColor_Dash builds the list with
 * GetHardCodedColor_DashDB and passes it to updateDBColorDash. Errors come back in a StatusCode
 * with CODE -1.
 */
package com.seldevik.jhix.data;

import android.content.Context;

import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;

public class Color_Dash {
  public String CD_EMPRESA = "";
  public String ID = "";
  public String TYPE = "";
  public String COLOR = "";
  public String HIGHLIGHT = "";

  public Color_Dash(){

  }

  public Color_Dash(String CD_EMPRESA,  String ID, String TYPE, String COLOR, String HIGHLIGHT ){
    this.CD_EMPRESA = CD_EMPRESA;
    this.ID = ID; 
    this.TYPE = TYPE; 
    this.COLOR = COLOR; 
    this.HIGHLIGHT = HIGHLIGHT;
  }

	 /**
	  * Always builds three entries with IDs "1" to "3", all of TYPE "CHART_PIE1", each pairing a
	  * COLOR with a HIGHLIGHT.
	  */
	 public static ArrayList<Color_Dash> GetHardCodedColor_DashDB(String CD_EMPRESA ){ 
     ArrayList<Color_Dash> Color_Dash_arr = new ArrayList<Color_Dash> (); 
     Color_Dash_arr.add(new Color_Dash(CD_EMPRESA,  "1", "CHART_PIE1", "#46BFBD", "#FF5A5E" ));
     Color_Dash_arr.add(new Color_Dash(CD_EMPRESA,  "2", "CHART_PIE1","#FDB45C" , "#FFC870"  ));
     Color_Dash_arr.add(new Color_Dash(CD_EMPRESA,  "3", "CHART_PIE1","#F7464A" , "#5AD3D1"  ));
     return Color_Dash_arr;
   }


   /**
    * The table is cleared before any insert. If an insert throws partway, the entries inserted so
    * far remain and the rest are skipped.
    */
   public StatusCode updateDBColorDash(Context _ctx, ArrayList<Color_Dash> Color_Dash_arr ){
    StatusCode code = new StatusCode();
      DBController db = new DBController(_ctx);
      try
      {
        db.clearColor_Dash();
      
      for (int i = 0; i < Color_Dash_arr.size() ; i++ ){
      	db.newColor_Dash(Color_Dash_arr.get(i) );                                      
      }
    }catch (Exception e) {	
        	code.CODE = -1;
        code.MESSAGE = e.getMessage();
      }
      return code;
    
  }


   public StatusCode initializeHardCodeColor_Dash(Context _ctx, String _CD_EMPRESA ){
     StatusCode code = new StatusCode();
     try{
      ArrayList<Color_Dash> Color_Dash_arr = Color_Dash.GetHardCodedColor_DashDB( _CD_EMPRESA);
      // The returned code replaces the one created above, so success or failure comes from the
      // update.
      code = this.updateDBColorDash( _ctx , Color_Dash_arr );  
     }catch (Exception e) {	
        code.CODE = -1;
        code.MESSAGE = e.getMessage();
     } 
    return code;
   }
}
