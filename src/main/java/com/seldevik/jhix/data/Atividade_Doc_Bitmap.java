/*
 * Pairs a document row with its decoded image and resolves the images for a list of rows. Each
 * row's file is first looked for in the local Pictures directory through
 * Atividade_Doc.GetBitMapFromDir. If it is not there, it is downloaded from a base URL and saved
 * locally under its DC_FILE name, so later calls find it on disk. One method returns the rows that
 * have usable bitmaps; the other performs the same lookups, downloads and saves but returns only
 * their count.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldevik.jhix.utils.SystemUtils;

import java.util.ArrayList;

public class Atividade_Doc_Bitmap extends Atividade_Doc {
	
	/**
	 * Null unless set by the eight-argument constructor; the lookup methods fill it only with a
	 * bitmap whose width is positive.
	 */
	public Bitmap BITMAP = null;
	
	public Atividade_Doc_Bitmap(){
		
		this.CD_EMPRESA = "";
		this.CD_ATIVIDADE = "";
		this.CD_CLASSE = "";
		this.CD_ITEM = "";
		this.CD_INDICADOR = "";
		this.DC_FILE = "";
		this.ID_TIPO = "";
		
	}
	
	public Atividade_Doc_Bitmap(
			String CD_EMPRESA,
			String CD_ATIVIDADE,
			String CD_CLASSE,
			String CD_ITEM,
			String CD_INDICADOR,
			String DC_FILE,
			String ID_TIPO,
			Bitmap BITMAP) {
		
		this.CD_EMPRESA = CD_EMPRESA;
		this.CD_ATIVIDADE = CD_ATIVIDADE;
		this.CD_CLASSE = CD_CLASSE;
		this.CD_ITEM = CD_ITEM;
		this.CD_INDICADOR = CD_INDICADOR;
		this.DC_FILE = DC_FILE;
		this.ID_TIPO = ID_TIPO;			
		this.BITMAP = BITMAP;

	}
	
	public static ArrayList<Atividade_Doc_Bitmap> getAllBitmapsFromDocsLocalOrServer(
			
			Context context,
			ArrayList<Atividade_Doc> list_doc,
			String...fileUrl_params) {
		
		ArrayList<Atividade_Doc_Bitmap> result = new ArrayList<Atividade_Doc_Bitmap>();

		try {
			
			String fileUrlPath = "";
			
			// Only the first optional argument is used, as the base URL; without one, the base
			// comes from DBIntegration.getFilePathEmpresa. Each file URL is that base plus '/'
			// plus DC_FILE.
			if(fileUrl_params.length>0){
				
				fileUrlPath = fileUrl_params[0];
				
			} else {
			
				fileUrlPath = DBIntegration.getFilePathEmpresa(context);
				
			}
			
			for (int i = 0; i < list_doc.size(); i++) {

				Atividade_Doc atividade_doc_temp = list_doc.get(i);
				String fileUrl = fileUrlPath+"/"+atividade_doc_temp.DC_FILE;
				
				Bitmap bitmap = Atividade_Doc.GetBitMapFromDir(context, atividade_doc_temp.DC_FILE);
				
				// The download happens only when the local lookup returned null, and the
				// downloaded image is written to a file only when its width is positive.
				if(bitmap == null){
					
					bitmap = SystemUtils.downloadImageFromUrl(fileUrl);
						
					if(bitmap.getWidth()>0&&bitmap.getWidth()>0) {
					
						SystemUtils.bitmapToFile(context, bitmap, atividade_doc_temp.DC_FILE);					
						
					}
					
				} 

				if(bitmap.getWidth()>0&&bitmap.getWidth()>0) {
				
					result.add(new Atividade_Doc_Bitmap(
							atividade_doc_temp.CD_EMPRESA,
							atividade_doc_temp.CD_ATIVIDADE,
							atividade_doc_temp.CD_CLASSE,
							atividade_doc_temp.CD_ITEM,
							atividade_doc_temp.CD_INDICADOR,
							atividade_doc_temp.DC_FILE,
							atividade_doc_temp.ID_TIPO,
							bitmap
							)); 					
					
				}
				
				
			}			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}	

		return result;

	}
	
	/**
	 * Same lookups, downloads and local saves as getAllBitmapsFromDocsLocalOrServer, but counting
	 * instead of collecting; an exception returns the count reached so far.
	 */
	public static int getCountBitmapsFromDocsLocalOrServer(
			
			Context context,
			ArrayList<Atividade_Doc> list_doc,
			String...fileUrl_params) {
		
		int result = 0;

		try {
			
			String fileUrlPath = "";
			
			if(fileUrl_params.length>0){
				
				fileUrlPath = fileUrl_params[0];
				
			} else {
			
				fileUrlPath = DBIntegration.getFilePathEmpresa(context);
				
			}
			
			for (int i = 0; i < list_doc.size(); i++) {

				Atividade_Doc atividade_doc_temp = list_doc.get(i);
				String fileUrl = fileUrlPath+"/"+atividade_doc_temp.DC_FILE;
				
				Bitmap bitmap = Atividade_Doc.GetBitMapFromDir(context, atividade_doc_temp.DC_FILE);
				
				if(bitmap == null){
					
					bitmap = SystemUtils.downloadImageFromUrl(fileUrl);
						
					if(bitmap.getWidth()>0&&bitmap.getWidth()>0) {
					
						SystemUtils.bitmapToFile(context, bitmap, atividade_doc_temp.DC_FILE);					
						
					}
					
				} 

				if(bitmap.getWidth()>0&&bitmap.getWidth()>0) {
					
					result++;
					
				}
				
				
			}			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}	

		return result;

	}	

}
