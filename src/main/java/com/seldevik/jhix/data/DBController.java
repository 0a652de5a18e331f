/*
 * Stores the app's local data in an SQLite file through Android's SQLiteOpenHelper, with every
 * column declared as TEXT. The schema lives in SQL string fields. CreateAll, DropAll and the two
 * index helpers run those strings in fixed order, and onCreate, onUpgrade and clearUsuario use
 * them to build or rebuild the whole database. Each clear* method drops one table and recreates it
 * empty, and each new* method copies one object's fields into a single row. runMigrationPack
 * receives a float version and runs version-specific steps, which check sqlite_master through
 * tableExist and record progress in the VERSION_DB setting. Every public method that opens the
 * database closes it again before returning.
 */
package com.seldevik.jhix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

/**
 * SQLiteOpenHelper subclass holding the table DDL as instance strings. One helper is shared by
 * schema management, per-table resets, inserts and migrations. Because each operation closes the
 * database it opened, the next call reopens it through getWritableDatabase.
 */
public class DBController extends SQLiteOpenHelper 
{    
	/**
	 * Settings store as three free-text columns. None of the tables here declares a primary key or
	 * unique constraint, so inserting the same ID or LABEL twice leaves two rows.
	 */
	public String queryCREATE_SETTING = 
			" CREATE TABLE SETTING ("+
			"ID                         TEXT,"+
			"LABEL                      TEXT,"+
			"VALUE                      TEXT"+
			") ";  
	
	/**
	 * User table. getUserDatabase reads every column listed here by name, so renaming one means
	 * changing both the DDL and that reader.
	 */
	private String queryCREATE_USUARIO = 
			" CREATE TABLE USUARIO ("+
			"CD_EMPRESA                 TEXT,"+
			"COD_USUARIO                TEXT,"+
			"NOME_USUARIO               TEXT,"+
			"SENHA_USUARIO              TEXT,"+
			"EMAIL                      TEXT,"+
			"NIVEL_ACESSO               TEXT,"+
			"STATUS_ATIVO               TEXT,"+
			"NIVEL_1                    TEXT,"+
			"NIVEL_2                    TEXT,"+
			"NIVEL_3                    TEXT,"+
			"SOBRENOME_USUARIO          TEXT)"              
			;   	
	
	/**
	 * Column list for activities. ATIVIDADE_PDA repeats it exactly, and newAtividade and
	 * newAtividade_Pda write the same columns from an Atividade, so a change here must also be
	 * made to the ATIVIDADE_PDA DDL and to both insert methods.
	 */
	private String queryCREATE_ATIVIDADE = 
			" create table ATIVIDADE ("+
			"  CD_EMPRESA           			TEXT," +
			" CD_ATIVIDADE         			TEXT," +
			" CD_EMPRESA_AUDITOR   			TEXT," +
			" CD_EMPRESA_AUDITADA  			TEXT," +
			" CD_PESSOA_AUDITOR    			TEXT," +
			" CD_PESSOA_AUDITADA   			TEXT," +
			" DC_ATIVIDADE         			TEXT," +
			" DC_NOME_AUDITADA     			TEXT," +
			" DC_ENDERECO          			TEXT," +
			" DC_BAIRRO            			TEXT," +
			" DC_CIDADE            			TEXT," +
			" DC_UF                			TEXT," +
			" DC_TELEFONE          			TEXT," +
			" DC_LATITUDE          			TEXT," +
			" DC_LONGITUDE         			TEXT," +
			" ID_STATUS            			TEXT," +
			" ID_RUBRICA           			TEXT," +
			" ID_CICLICA           			TEXT," +
			" DT_INCLUSAO          			TEXT," +
			" DT_DIRECIONADO       			TEXT," +
			" DT_EXECUCAO          			TEXT," +
			" DT_REJEICAO          			TEXT," +   
			" DC_OBSERVACAO        			TEXT," +	
			" DC_LATITUDE_VERIFICADA      	TEXT," +
			" DC_LONGITUDE_VERIFICADA     	TEXT" +	
			" )" 
			;    
	
	/**
	 * Indicator rows per activity. The four leading key columns are the same ones covered by
	 * IX1_ATIVIDADE_INDICADOR, so queries filtering on that prefix can use the index.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR = 
			" create table ATIVIDADE_INDICADOR (  "+
			"CD_EMPRESA           			TEXT," +
			"CD_ATIVIDADE         			TEXT," +
			"CD_CLASSE            			TEXT," +
			"DC_CLASSE            			TEXT," +
			"CD_CLASSE_ORDER      			TEXT," +
			"CD_INDICADOR         			TEXT," +
			"DC_INDICADOR         			TEXT," +
			"DC_CONCEITO          			TEXT," +
			"CD_INDICADOR_ORDER   			TEXT," +
			"CD_ID_INDICADOR      			TEXT," +
			"CD_ID_INDICADOR_ITEM 			TEXT," +
			"ID_TIPO              			TEXT," +
			"ID_STATUS            			TEXT," +
			"VL_AUDITADO          			TEXT," +
			"DC_OBSERVACAO        			TEXT," +
			"ID_OBRIGATORIO       			TEXT" +
			" )" 
			;   	

	/**
	 * Per-activity document records. Each row is tied to its activity by the company, activity,
	 * class, item and indicator codes.
	 */
	private String queryCREATE_ATIVIDADE_DOC = 
			" create table ATIVIDADE_DOC ( "+
			"CD_EMPRESA           			TEXT," +
			"CD_ATIVIDADE         			TEXT," +
			"CD_CLASSE            			TEXT," +
			"CD_ITEM              			TEXT," +
			"CD_INDICADOR         			TEXT," +
			"DC_FILE              			TEXT," +
			"ID_TIPO              			TEXT" +
			" )" 
			;         
	
	/**
	 * Indicator values not tied to an activity, keyed by company and indicator code plus item.
	 * ATIVIDADE_INDICADOR_ID holds the per-activity version of these values.
	 */
	private String queryCREATE_INDICADOR_ID = 
			" create table INDICADOR_ID ( "+
			"CD_EMPRESA            			TEXT," +
			"CD_ID_INDICADOR       			TEXT," +
			"CD_ID_INDICADOR_ITEM  			TEXT," +
			"CD_ID_INDICADOR_ORDER 			TEXT," +
			"DC_ID_INDICADOR       			TEXT," +
			"VL_INDICADOR          			TEXT" +
			" )" 
			;    
	
	/**
	 * Generic six-level dimension rows tagged with year, month and TYPE. Each level pairs a
	 * CD_DIMEN_n code with a DC_DIMEN_n text.
	 */
	private String queryCREATE_DIMENSION = 
			" CREATE TABLE DIMENSION  ("+
			"CD_EMPRESA 					TEXT,"+
			"ID 							TEXT,"+
			"NM_ANO 						TEXT,"+
			"NM_MES 						TEXT,"+
			"TYPE 							TEXT,"+
			"CD_DIMEN_1						TEXT,"+
			"DC_DIMEN_1						TEXT,"+
			"CD_DIMEN_2						TEXT,"+
			"DC_DIMEN_2						TEXT,"+
			"CD_DIMEN_3						TEXT,"+
			"DC_DIMEN_3						TEXT,"+
			"CD_DIMEN_4						TEXT,"+
			"DC_DIMEN_4						TEXT,"+
			"CD_DIMEN_5						TEXT,"+
			"DC_DIMEN_5						TEXT,"+
			"CD_DIMEN_6						TEXT,"+
			"DC_DIMEN_6						TEXT "+
			" )"		
			;      
	
	/**
	 * The tab escapes inside the column lines are only whitespace to SQLite, so the columns are
	 * named ID, TYPE, COLOR and HIGHLIGHT. newColor_Dash pads its keys the same way.
	 */
	private String queryCREATECOLOR_DASH = 
			" create table COLOR_DASH ( "+
			"CD_EMPRESA     			TEXT," +
			"ID\t\t        			TEXT," +
			"TYPE\t\t    			TEXT," +
			"COLOR\t\t    			TEXT," +
			"HIGHLIGHT\t    		TEXT " + 
			" )" 
			;      	
	
	/**
	 * Per-activity indicator values. The index IX1_ATIVIDADE_INDICADOR_ID covers company,
	 * activity, class, indicator and indicator-id code in that order.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR_ID = 
			" create table ATIVIDADE_INDICADOR_ID ( "+
			"CD_EMPRESA				 	 	TEXT,"+
			"CD_ATIVIDADE			 	 	TEXT,"+
			"CD_CLASSE				 	 	TEXT,"+
			"CD_INDICADOR			 	 	TEXT,"+
			"CD_ID_INDICADOR		 	 	TEXT,"+
			"CD_ID_INDICADOR_ITEM	 	 	TEXT,"+
			"DC_ID_INDICADOR		 	 	TEXT," + 
			"VL_INDICADOR			 	 	TEXT " +
			" )" 
			;          
	
	/**
	 * Indicator document records with no activity code. That is what separates it from
	 * ATIVIDADE_DOC, which carries CD_ATIVIDADE.
	 */
	private String queryCREATE_INDICADOR_DOC = 
			" create table INDICADOR_DOC ( "+
			"CD_EMPRESA	 	 			TEXT," +
			"CD_CLASSE	 	 			TEXT," +
			"CD_INDICADOR	 	 		TEXT," +
			"CD_ITEM        			TEXT," +
			"DC_FILE        			TEXT," +
			"ID_TIPO        			TEXT"  +
			" )" 
			;   
	/**
	 * Pending items raised against an activity's indicator. The DT_* columns receive values passed
	 * through DateUtil.clearT in newAtividade_Indicador_Pendencia.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA = 
			" create table ATIVIDADE_INDICADOR_PENDENCIA ("+
			" CD_EMPRESA         	 	TEXT," +
			" CD_ATIVIDADE       	 	TEXT," +
			" CD_CLASSE          	 	TEXT," +
			" DC_CLASSE          	 	TEXT," +
			" CD_INDICADOR       	 	TEXT," +
			" DC_INDICADOR       	 	TEXT," +
			" DC_PENDENCIA       	 	TEXT," +
			" CD_PESSOA_ACIONADA 	 	TEXT," +
			" DC_OBSERVACAO      	 	TEXT," +
			" DC_ACAO            	 	TEXT," +
			" ID_STATUS          	 	TEXT," +
			" DT_INCLUSAO        	 	TEXT," +
			" DT_CONCLUSAO       	 	TEXT," +
			" DT_ATUALIZACAO     	 	TEXT  " +		
			" )" 
			;             	
	/**
	 * Person records with contact, address, tax and profile fields. runMigrationPack drops and
	 * recreates this table for version 2.7, so its contents are lost on that path.
	 */
	private String queryCREATE_PESSOA_PROCESSO = 
			" create table PESSOA_PROCESSO ( "+ 
			"CD_EMPRESA 					TEXT,"+
			"CD_PESSOA 						TEXT,"+
			"DC_NOME 						TEXT,"+
			"DC_SOBRENOME 					TEXT,"+
			"DC_NOME_COMPLETO 				TEXT,"+
			"DC_EMAIL 						TEXT,"+
			"DC_SENHA 						TEXT,"+
			"ID_TIPO_FISCAL_PESSOA 			TEXT,"+
			"DC_CPF_CNPJ 					TEXT,"+
			"DC_OBSERVACAO 					TEXT,"+
			"CD_PESSOA_ATUALIZACAO 			TEXT,"+
			"DT_ULTIMA_ATUALIZACAO 			TEXT,"+
			"DC_ENDERECO 					TEXT,"+
			"DC_NUMERO 						TEXT,"+
			"DC_BAIRRO 						TEXT,"+
			"DC_COMPLEMENTO 				TEXT,"+
			"DC_CIDADE 						TEXT,"+
			"DC_CEP 						TEXT,"+
			"DC_UF 							TEXT,"+
			"DC_DDD_TELEFONE 				TEXT,"+
			"DC_TELEFONE 					TEXT,"+
			"DC_RG 							TEXT,"+
			"ID_ISENTO_ICMS 				TEXT,"+
			"DC_INSC_ESTADUAL 				TEXT,"+
			"DC_INSC_MUNICIPAL 				TEXT,"+
			"DC_INSC_SUFRAMA 				TEXT,"+
			"DC_DOMINIO_EMPRESA 			TEXT,"+
			"DC_CAMINHO_IMG_SERVER 			TEXT,"+
			"DC_URL_APP_WEB 				TEXT,"+
			"DC_ARQUIVO_LOGOMARCA 			TEXT,"+
			"DC_BANCO 						TEXT,"+
			"DC_AGENCIA 					TEXT,"+
			"DC_CONTA_CORRENTE 				TEXT,"+
			"CD_PERFIL 						TEXT,"+
			"DC_PERFIL 						TEXT,"+
			"DT_INICIAL 					TEXT,"+
			"DT_FINAL 						TEXT,"+
			"ID_STATUS 						TEXT,"+
			"DC_ID_STATUS 					TEXT,"+
			"DC_TELEFONE_FORMATADO 			TEXT,"+
			"DC_LATITUDE 					TEXT,"+
			"DC_LONGITUDE 					TEXT "+
			" )" 
			;     
	
	/**
	 * Links people to activities. ID_TIPO_RELACAO is written as given, with no check here on its
	 * values.
	 */
	private String queryCREATE_ATIVIDADE_PESSOA = 
			" create table ATIVIDADE_PESSOA ( "+ 
			"CD_EMPRESA     		TEXT," +
			"CD_ATIVIDADE   		TEXT," +
			"CD_PESSOA      		TEXT," +
			"ID_TIPO_RELACAO		TEXT" +
			" )" ; 	
	
	/**
	 * Actions on an activity, identified by UID_ACAO and optionally linked to a comment by
	 * UID_COMENTARIO. ID_EXCLUIDO is a stored column, so rows stay in the table whatever its
	 * value.
	 */
	private String queryCREATE_ATIVIDADE_ACAO = 
			" create table ATIVIDADE_ACAO ( "+ 
			"CD_EMPRESA    		  TEXT," +
			"CD_ATIVIDADE  		  TEXT," +
			"UID_ACAO      		  TEXT," +
			"UID_COMENTARIO		  TEXT," +
			"CD_CLASSE     		  TEXT," +
			"CD_INDICADOR  		  TEXT," +
			"CD_PESSOA     		  TEXT," +
			"DC_ACAO       		  TEXT," +
			"DC_OBSERVACAO 		  TEXT," +
			"CD_ACAO_ORDER 		  TEXT," +
			"VL_PERCENTUAL 		  TEXT," +
			"DT_INICIAL    		  TEXT," +
			"DT_FINAL      		  TEXT," +
			"DT_LIMITE     		  TEXT," +
			"DT_ATUALIZACAO		  TEXT," +
			"ID_EXCLUIDO   		  TEXT " +
			" )" ; 	
	
	/**
	 * Comments on an activity indicator, keyed by UID_COMENTARIO. Reactions in
	 * ATIVIDADE_INDICADOR_COMENTARIO_REACAO point back to these through the same UID column.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO = 
			" create table ATIVIDADE_INDICADOR_COMENTARIO ( "+ 
			"CD_EMPRESA        	 TEXT," +
			"CD_ATIVIDADE      	 TEXT," +
			"UID_COMENTARIO    	 TEXT," +
			"CD_CLASSE         	 TEXT," +
			"CD_INDICADOR      	 TEXT," +
			"CD_PESSOA         	 TEXT," +
			"DC_COMENTARIO     	 TEXT," +
			"DT_ATUALIZACAO    	 TEXT," +
			"ID_EXCLUIDO       	 TEXT " +
			" )" ;  
	
	/**
	 * Reactions to comments. Each row carries its own UID_REACAO plus the UID_COMENTARIO, class
	 * and indicator of the comment it belongs to.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO_REACAO = 
			" create table ATIVIDADE_INDICADOR_COMENTARIO_REACAO ( "+ 
			"CD_EMPRESA          TEXT," +
			"CD_ATIVIDADE        TEXT," +
			"UID_REACAO          TEXT," +
			"UID_COMENTARIO      TEXT," +
			"CD_CLASSE           TEXT," +
			"CD_INDICADOR        TEXT," +
			"CD_PESSOA           TEXT," +
			"ID_REACAO           TEXT," +
			"DT_ATUALIZACAO      TEXT," +
			"ID_EXCLUIDO   	     TEXT " +
			" )" ;   
	
	/**
	 * Extra key/value properties for an activity. Each CD_PROPERTY row holds up to five text
	 * values.
	 */
	private String queryCREATE_ATIVIDADE_EP = 
			" create table ATIVIDADE_EP ( "+ 
			"CD_EMPRESA       TEXT," +
			"CD_ATIVIDADE     TEXT," +
			"CD_PROPERTY      TEXT," +
			"VALUE_1          TEXT," +
			"VALUE_2          TEXT," +
			"VALUE_3          TEXT," +
			"VALUE_4          TEXT," +
			"VALUE_5          TEXT " +
			" )" ;   
	
	/**
	 * Identical column list to ATIVIDADE. Keep the two in step, because newAtividade_Pda maps an
	 * Atividade onto these same names.
	 */
	private String queryCREATE_ATIVIDADE_PDA = 
			" create table ATIVIDADE_PDA ( "+
			"  CD_EMPRESA           			TEXT," +
			" CD_ATIVIDADE         			TEXT," +
			" CD_EMPRESA_AUDITOR   			TEXT," +
			" CD_EMPRESA_AUDITADA  			TEXT," +
			" CD_PESSOA_AUDITOR    			TEXT," +
			" CD_PESSOA_AUDITADA   			TEXT," +
			" DC_ATIVIDADE         			TEXT," +
			" DC_NOME_AUDITADA     			TEXT," +
			" DC_ENDERECO          			TEXT," +
			" DC_BAIRRO            			TEXT," +
			" DC_CIDADE            			TEXT," +
			" DC_UF                			TEXT," +
			" DC_TELEFONE          			TEXT," +
			" DC_LATITUDE          			TEXT," +
			" DC_LONGITUDE         			TEXT," +
			" ID_STATUS            			TEXT," +
			" ID_RUBRICA           			TEXT," +
			" ID_CICLICA           			TEXT," +
			" DT_INCLUSAO          			TEXT," +
			" DT_DIRECIONADO       			TEXT," +
			" DT_EXECUCAO          			TEXT," +
			" DT_REJEICAO          			TEXT," +   
			" DC_OBSERVACAO        			TEXT," +	
			" DC_LATITUDE_VERIFICADA      	TEXT," +
			" DC_LONGITUDE_VERIFICADA     	TEXT" +	
			" )" 
			;   
	
	/**
	 * Relates an activity's pending indicator to another activity through
	 * CD_ATIVIDADE_RELACIONADA.
	 */
	private String queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA_REL = 
			" create table ATIVIDADE_INDICADOR_PENDENCIA_REL ( "+ 
			"CD_EMPRESA           		TEXT," +
			"CD_ATIVIDADE         		TEXT," +
			"CD_ATIVIDADE_RELACIONADA 	TEXT," +
			"CD_CLASSE            		TEXT," +
			"CD_INDICADOR         		TEXT," +
			"DT_ATUALIZACAO       		TEXT " +
			" )" ;       
	
	/**
	 * Event log table written by newLog. newLog runs this statement directly when an insert fails,
	 * and runtarget32 creates the table when it is missing.
	 */
	private String queryCREATE_LOG = 
			" CREATE TABLE LOG ("+
			"DT_EVENTO                  TEXT,"+
			"DC_PROCESSO                TEXT,"+
			"DC_LOG                     TEXT"+
			") ";    	
	
	/**
	 * Queue-like table of recorded calls, written by newFuture_Call. Creation of this table is
	 * also retried inside newFuture_Call, and runtarget35 adds it for version 3.5.
	 */
	private String queryCREATEFUTURE_CALL = 
			" create table FUTURE_CALL ( "+
			"UID		    			TEXT," +
			"TIMESTAMP					TEXT," +
			"TYPE		    			TEXT," +
			"SERVICENAME				TEXT," +
			"METHODCALL					TEXT," +
			"FUTURE						TEXT," +
			"PARAMETERS					TEXT" +
			") ";  	
	
	/**
	 * Composite index on company plus activity code. It is dropped and recreated only by
	 * DropAllIndex and CreateAllIndex, which run in onUpgrade, clearUsuario and runtarget34.
	 */
	private String queryIX1_ATIVIDADE =
			" create index IX1_ATIVIDADE ON ATIVIDADE ( "+
			" CD_EMPRESA           			" +
			" , CD_ATIVIDADE         			" +
			") ";     	
	
	/**
	 * Index over the first four key columns of ATIVIDADE_INDICADOR. CD_INDICADOR is not adjacent
	 * to CD_CLASSE in the table, but index column order is what the index follows.
	 */
	private String queryIX1_ATIVIDADE_INDICADOR =
			" create index IX1_ATIVIDADE_INDICADOR ON ATIVIDADE_INDICADOR ( "+
			" CD_EMPRESA           			" +
			" , CD_ATIVIDADE         			" +
			" , CD_CLASSE            			" +
			" , CD_INDICADOR         			" +
			") ";     		
	
	/**
	 * Five-column index whose order matches the key columns of ATIVIDADE_INDICADOR_ID. A lookup
	 * needs a leading prefix of these columns to use it.
	 */
	private String queryIX1_ATIVIDADE_INDICADOR_ID =
			" create index IX1_ATIVIDADE_INDICADOR_ID ON ATIVIDADE_INDICADOR_ID ( "+
			" CD_EMPRESA           			" +
			" , CD_ATIVIDADE         			" +
			" , CD_CLASSE            			" +
			" , CD_INDICADOR         	" +
			" , CD_ID_INDICADOR         	" +
			") ";     		
	
	/**
	 * Opens the file "user.db" at schema version 2 with the default cursor factory.
	 * SQLiteOpenHelper calls onCreate when the file has no schema, and calls onUpgrade when the
	 * stored version is below 2. Either happens on the first getWritableDatabase call, not here.
	 */
	public DBController(Context context)
	{
		super(context,"user.db",null, 2);			
	}

	/**
	 * Called by SQLiteOpenHelper on a fresh file. Tables are created before indexes, because each
	 * CREATE INDEX needs its table to exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		CreateAll(db);	
		CreateAllIndex(db);	
		
		// atualiza a versao banco
		try{
			// Reads VERSION_DB through Setting and writes the same value back under that label.
			// Any exception from this step is swallowed, so a failure here does not abort the
			// schema creation done above.
			String versaoatual = Setting.getItemByLabel(SystemUtils.getApplicationUsingReflection(),"VERSION_DB");
			Setting.updateByLabel(SystemUtils.getApplicationUsingReflection(),"VERSION_DB",versaoatual);
		} catch(Exception e){}

	}

	/**
	 * Rebuilds the database from scratch whatever oldVersion and newVersion are, so every local
	 * row in every table is discarded. Indexes are dropped first and recreated last, after their
	 * tables exist again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		DropAllIndex(db);	
    	DropAll(db);
		CreateAll(db);	
		CreateAllIndex(db);	
	}

	/**
	 * Builds a DROP TABLE statement by plain concatenation. The name goes in unquoted, so it must
	 * be a bare identifier such as the literals used in this class.
	 */
	public String getDropStr(String table){
		String query = "DROP TABLE IF EXISTS "+table;
		return query;
	}
	/**
	 * Same pattern as getDropStr for indexes. IF EXISTS lets the drop succeed on a database where
	 * the index was never created.
	 */
	public String getDropIndexStr(String index){
		String query = "DROP INDEX IF EXISTS "+index;
		return query;
	}		

	/**
	 * Drops all 21 tables that CreateAll creates, in the same order. IF EXISTS in each statement
	 * means a partially built database does not stop the sequence.
	 */
	public void DropAll(SQLiteDatabase db){ 	
		// DROPS
		db.execSQL(getDropStr("SETTING")); 	
		db.execSQL(getDropStr("USUARIO"));
		db.execSQL(getDropStr("ATIVIDADE"));
		db.execSQL(getDropStr("ATIVIDADE_DOC")); 
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR"));
		db.execSQL(getDropStr("DIMENSION"));
		db.execSQL(getDropStr("INDICADOR_ID")); 
		db.execSQL(getDropStr("COLOR_DASH")); 	
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR_ID")); 
		db.execSQL(getDropStr("INDICADOR_DOC"));
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR_PENDENCIA"));
		db.execSQL(getDropStr("PESSOA_PROCESSO"));
		db.execSQL(getDropStr("ATIVIDADE_PESSOA"));
		db.execSQL(getDropStr("ATIVIDADE_ACAO"));
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO"));
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO_REACAO"));
		db.execSQL(getDropStr("ATIVIDADE_EP"));
		db.execSQL(getDropStr("ATIVIDADE_PDA"));
		db.execSQL(getDropStr("ATIVIDADE_INDICADOR_PENDENCIA_REL"));
		db.execSQL(getDropStr("LOG"));
		db.execSQL(getDropStr("FUTURE_CALL"));
	}	
	
	/**
	 * Drops the three IX1_* indexes. Run this before DropAll, or before CreateAllIndex when only
	 * the indexes are rebuilt as in runtarget34, because CREATE INDEX without IF NOT EXISTS fails
	 * on an index that is already there.
	 */
	public void DropAllIndex(SQLiteDatabase db){
        db.execSQL(getDropIndexStr("IX1_ATIVIDADE")); 
        db.execSQL(getDropIndexStr("IX1_ATIVIDADE_INDICADOR")); 
        db.execSQL(getDropIndexStr("IX1_ATIVIDADE_INDICADOR_ID"));
	}
	
	/**
	 * Runs the 21 CREATE TABLE strings. None uses IF NOT EXISTS, so calling this while any of the
	 * tables exists throws; callers drop first, as onUpgrade and clearUsuario do.
	 */
	public void CreateAll(SQLiteDatabase db){
		// CREATES
		db.execSQL(queryCREATE_SETTING);
		db.execSQL(queryCREATE_USUARIO);
		db.execSQL(queryCREATE_ATIVIDADE);
		db.execSQL(queryCREATE_ATIVIDADE_DOC); 
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR);
		db.execSQL(queryCREATE_DIMENSION);
		db.execSQL(queryCREATE_INDICADOR_ID);	
		db.execSQL(queryCREATECOLOR_DASH);	
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_ID);
		db.execSQL(queryCREATE_INDICADOR_DOC);		
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA);	
		db.execSQL(queryCREATE_PESSOA_PROCESSO);
		db.execSQL(queryCREATE_ATIVIDADE_PESSOA);
		db.execSQL(queryCREATE_ATIVIDADE_ACAO);
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO);
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO_REACAO);
		db.execSQL(queryCREATE_ATIVIDADE_EP);
		db.execSQL(queryCREATE_ATIVIDADE_PDA);
		db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA_REL);
		db.execSQL(queryCREATE_LOG);
		db.execSQL(queryCREATEFUTURE_CALL);
	}	
	
    /**
     * Creates the three indexes. Must follow CreateAll, and must follow DropAllIndex when the
     * indexes may already exist.
     */
    public void CreateAllIndex(SQLiteDatabase db){
		db.execSQL(queryIX1_ATIVIDADE);
		db.execSQL(queryIX1_ATIVIDADE_INDICADOR);
		db.execSQL(queryIX1_ATIVIDADE_INDICADOR_ID);
    }	

	/**
	 * Empties INDICADOR_DOC by dropping and recreating it from queryCREATE_INDICADOR_DOC, so its
	 * schema is reset to the current DDL as well. The same drop-then-create pattern is used by
	 * every clear* method that handles a single table.
	 */
	public void clearIndicador_Doc(){
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("INDICADOR_DOC"));
	    db.execSQL(queryCREATE_INDICADOR_DOC); 
	    db.close();		
	}

	/**
	 * Drop-and-recreate reset of ATIVIDADE_INDICADOR_ID. This leaves an empty table with the
	 * current column list.
	 */
	public void clearAtividade_Indicador_Id(){
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_INDICADOR_ID"));
	    db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_ID); 
	    db.close();		
	}	

	/**
	 * Resets SETTING to an empty table. VERSION_DB lives in this table, so clearing it also
	 * removes the version value that the migration steps read.
	 */
	public void clearSetting(){
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("SETTING")); 	
	    db.execSQL(queryCREATE_SETTING); 
	    db.close();		
	}

	/**
	 * Drop-and-recreate reset of ATIVIDADE_INDICADOR. This leaves an empty table with the current
	 * column list.
	 */
	public void clearAtividade_Indicador(){
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_INDICADOR")); 
	    db.execSQL(queryCREATE_ATIVIDADE_INDICADOR); 
	    db.close();		
	}	

	/**
	 * Drop-and-recreate reset of INDICADOR_ID. This leaves an empty table with the current column
	 * list.
	 */
	public void clearIndicador_ID(){ 
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("INDICADOR_ID")); 
	    db.execSQL(queryCREATE_INDICADOR_ID); 
	    db.close();		
	}	

	/**
	 * Drop-and-recreate reset of DIMENSION. This leaves an empty table with the current column
	 * list.
	 */
	public void clearDIMENSION(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("DIMENSION")); 
	    db.execSQL(queryCREATE_DIMENSION); 
	    db.close();		
	}

	/**
	 * Drop-and-recreate reset of COLOR_DASH. This leaves an empty table with the current column
	 * list.
	 */
	public void clearColor_Dash(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("COLOR_DASH")); 
	    db.execSQL(queryCREATECOLOR_DASH); 
	    db.close();			
	}

	/**
	 * Despite touching USUARIO in name, this rebuilds every table and index, exactly as onUpgrade
	 * does, so all local data is cleared. clearUsuarioOnly is the method that resets USUARIO
	 * alone.
	 */
	public void clearUsuario(){	
	    SQLiteDatabase db = this.getWritableDatabase();

	    DropAllIndex(db);
    	DropAll(db);
		CreateAll(db);	
		CreateAllIndex(db);	
	}

	/**
	 * Resets only the USUARIO table. getUserDatabase will then return a Usuario whose fields were
	 * never assigned.
	 */
	public void clearUsuarioOnly(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("USUARIO")); 
	    db.execSQL(queryCREATE_USUARIO); 
	    db.close();			
	}	

	/**
	 * Drop-and-recreate reset of PESSOA_PROCESSO. This leaves an empty table with the current
	 * column list.
	 */
	public void clearPessoa_Processo(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("PESSOA_PROCESSO")); 
	    db.execSQL(queryCREATE_PESSOA_PROCESSO); 
	    db.close();			
	}

	/**
	 * Drop-and-recreate reset of ATIVIDADE_DOC. This leaves an empty table with the current column
	 * list.
	 */
	public void clearAtividade_Doc(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_DOC")); 
	    db.execSQL(queryCREATE_ATIVIDADE_DOC); 
	    db.close();			
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_PESSOA. This leaves an empty table with the current
	 * column list.
	 */
	public void clearAtividade_Pessoa(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_PESSOA")); 
	    db.execSQL(queryCREATE_ATIVIDADE_PESSOA); 
	    db.close();			
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_ACAO. This leaves an empty table with the current
	 * column list.
	 */
	public void clearAtividade_Acao(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_ACAO")); 
	    db.execSQL(queryCREATE_ATIVIDADE_ACAO); 
	    db.close();			
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_INDICADOR_COMENTARIO. Reactions in the separate
	 * reaction table are left in place.
	 */
	public void clearAtividade_Indicador_Comentario(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO")); 
	    db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO); 
	    db.close();			
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_INDICADOR_COMENTARIO_REACAO. This leaves an empty table
	 * with the current column list.
	 */
	public void clearAtividade_Indicador_Comentario_Reacao(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO_REACAO")); 
	    db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO_REACAO); 
	    db.close();			
	}		

	/**
	 * Drop-and-recreate reset of ATIVIDADE_EP. This leaves an empty table with the current column
	 * list.
	 */
	public void clearAtividade_Ep(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_EP")); 
	    db.execSQL(queryCREATE_ATIVIDADE_EP);
	    db.close();		
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_PDA. This leaves an empty table with the current column
	 * list.
	 */
	public void clearAtividade_Pda(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_PDA")); 
	    db.execSQL(queryCREATE_ATIVIDADE_PDA);
	    db.close();		
	}	

	/**
	 * Drop-and-recreate reset of ATIVIDADE_INDICADOR_PENDENCIA_REL. This leaves an empty table
	 * with the current column list.
	 */
	public void clearAtividade_Indicador_Pendencia_Rel(){	
	    SQLiteDatabase db = this.getWritableDatabase();	
	    db.execSQL(getDropStr("ATIVIDADE_INDICADOR_PENDENCIA_REL")); 
	    db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA_REL);
	    db.close();		
	}	

	/**
	 * Inserts one ATIVIDADE_INDICADOR_ID row from the object's public fields, then closes the
	 * database.
	 */
	public void newAtividade_Indicador_Id(Atividade_Indicador_Id indicador_id){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		// The tabs and spaces after each key do not matter, because SQLiteDatabase.insert places
		// the keys into the INSERT column list and SQL ignores whitespace there.
		values.put("CD_EMPRESA	            	",  indicador_id.CD_EMPRESA);	
	    values.put("CD_ATIVIDADE	            ",  indicador_id.CD_ATIVIDADE);	
	    values.put("CD_CLASSE	            	",  indicador_id.CD_CLASSE);	
	    values.put("CD_INDICADOR	            ",  indicador_id.CD_INDICADOR);	
	    values.put("CD_ID_INDICADOR	        	",  indicador_id.CD_ID_INDICADOR);	
	    values.put("CD_ID_INDICADOR_ITEM     	",  indicador_id.CD_ID_INDICADOR_ITEM);		    
	    values.put("DC_ID_INDICADOR	        	",  indicador_id.DC_ID_INDICADOR);			
	    values.put("VL_INDICADOR	        	",  indicador_id.VL_INDICADOR);	     
	    
	    // insert returns -1 on failure instead of throwing. The result is not read, so a failed
	    // insert is not reported to the caller.
	    db.insert("ATIVIDADE_INDICADOR_ID", null, values);
	    db.close();		 
	}

	/**
	 * Inserts one INDICADOR_DOC row. The padded keys resolve to the plain column names, as in the
	 * other insert methods.
	 */
	public void newIndicador_Doc(Indicador_Doc indicador_doc){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA	       	                   ",  indicador_doc.CD_EMPRESA);	
	    values.put("CD_CLASSE	       	                   ",  indicador_doc.CD_CLASSE);		
	    values.put("CD_INDICADOR	       	               ",  indicador_doc.CD_INDICADOR);			
	    values.put("CD_ITEM	       	                       ",  indicador_doc.CD_ITEM);			
	    values.put("DC_FILE	       	                       ",  indicador_doc.DC_FILE);		
	    values.put("ID_TIPO	       	                       ",  indicador_doc.ID_TIPO);			     
	    
	    db.insert("INDICADOR_DOC", null, values);
	    db.close();		 
	}
	
	/**
	 * Inserts one SETTING row as given. An existing row with the same LABEL is not replaced, so a
	 * second call adds a second row.
	 */
	public void newSetting(Setting setting){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("ID        	   	", setting.ID);	
	    values.put("LABEL      	   	", setting.LABEL);	
	    values.put("VALUE      	   	", setting.VALUE); 	    
	    
	    db.insert("SETTING", null, values);
	    db.close();		 
	}

	/**
	 * Inserts one USUARIO row. getUserDatabase reads back the last row its cursor visits, so
	 * repeated inserts without clearing leave several rows in the table.
	 */
	public void newUsuario(Usuario usuario){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA		",  usuario.CD_EMPRESA);	
	    values.put("COD_USUARIO   	",  usuario.COD_USUARIO);	
	    values.put("NOME_USUARIO  	",  usuario.NOME_USUARIO);	
	    values.put("SENHA_USUARIO 	",  usuario.SENHA_USUARIO);		    
	    values.put("EMAIL         	",  usuario.EMAIL);			
	    values.put("NIVEL_ACESSO  	",  usuario.NIVEL_ACESSO);	     
	    values.put("STATUS_ATIVO  	",  usuario.STATUS_ATIVO);	     
	    values.put("NIVEL_1       	",  usuario.NIVEL_1);	     
	    values.put("NIVEL_2       	",  usuario.NIVEL_2);	     
	    values.put("NIVEL_3       	",  usuario.NIVEL_3);	     
	    values.put("SOBRENOME_USUARIO",  usuario.SOBRENOME_USUARIO);	
	    
	    db.insert("USUARIO", null, values);
	    db.close();		 
	}

	/**
	 * Copies an Atividade into a new ATIVIDADE row. The four DT_* values pass through
	 * DateUtil.clearT before storage, while every other field is stored unchanged.
	 */
	public void newAtividade(Atividade atividade){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
	    values.put("CD_EMPRESA        ",  atividade.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE      ",  atividade.CD_ATIVIDADE);	
	    values.put("CD_EMPRESA_AUDITOR ",  atividade.CD_EMPRESA_AUDITOR);	
	    values.put("CD_EMPRESA_AUDITADA",  atividade.CD_EMPRESA_AUDITADA);		    
	    values.put("CD_PESSOA_AUDITOR ",  atividade.CD_PESSOA_AUDITOR);			
	    values.put("CD_PESSOA_AUDITADA",  atividade.CD_PESSOA_AUDITADA);	     
	    values.put("DC_ATIVIDADE      ",  atividade.DC_ATIVIDADE);	     
	    values.put("DC_NOME_AUDITADA  ",  atividade.DC_NOME_AUDITADA);	     
	    values.put("DC_ENDERECO       ",  atividade.DC_ENDERECO);	     
	    values.put("DC_BAIRRO         ",  atividade.DC_BAIRRO);	     
	    values.put("DC_CIDADE         ",  atividade.DC_CIDADE);	     
	    values.put("DC_UF             ",  atividade.DC_UF);	 
	    values.put("DC_TELEFONE       ",  atividade.DC_TELEFONE);		
	    values.put("DC_LATITUDE       ",  atividade.DC_LATITUDE);		
	    values.put("DC_LONGITUDE      ",  atividade.DC_LONGITUDE);		
	    values.put("ID_STATUS         ",  atividade.ID_STATUS);				
	    values.put("ID_RUBRICA        ",  atividade.ID_RUBRICA);				
	    values.put("ID_CICLICA        ",  atividade.ID_CICLICA);				
	    // Date fields are the only values here that are transformed; newAtividade_Pda applies the
	    // same DateUtil.clearT calls to the same fields.
	    values.put("DT_INCLUSAO       ",  DateUtil.clearT(atividade.DT_INCLUSAO));					
	    values.put("DT_DIRECIONADO    ",  DateUtil.clearT(atividade.DT_DIRECIONADO));					
	    values.put("DT_EXECUCAO       ",  DateUtil.clearT(atividade.DT_EXECUCAO));					
	    values.put("DT_REJEICAO       ",  DateUtil.clearT(atividade.DT_REJEICAO));						
	    values.put("DC_OBSERVACAO     ",  atividade.DC_OBSERVACAO);						
	    values.put("DC_LATITUDE_VERIFICADA      ",  atividade.DC_LATITUDE_VERIFICADA);		   	
	    values.put("DC_LONGITUDE_VERIFICADA     ",  atividade.DC_LONGITUDE_VERIFICADA);	 
	    
	    db.insert("ATIVIDADE", null, values);
	    db.close();		 
	}
	
	/**
	 * Inserts one ATIVIDADE_DOC row. The padded keys resolve to the plain column names.
	 */
	public void newAtividade_Doc(Atividade_Doc atividade_doc){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA    	   ",  atividade_doc.CD_EMPRESA);	
	    values.put("CD_ATIVIDADE  	   ",  atividade_doc.CD_ATIVIDADE);	
	    values.put("CD_CLASSE     	   ",  atividade_doc.CD_CLASSE);	
	    values.put("CD_ITEM       	   ",  atividade_doc.CD_ITEM);	
	    values.put("CD_INDICADOR  	   ",  atividade_doc.CD_INDICADOR);	
	    values.put("DC_FILE       	   ",  atividade_doc.DC_FILE);	
	    values.put("ID_TIPO       	   ",  atividade_doc.ID_TIPO);		
	    
	    db.insert("ATIVIDADE_DOC", null, values);
	    db.close();		 
	}
	
	/**
	 * Inserts one ATIVIDADE_INDICADOR row. All values are stored as given, with no date handling,
	 * because this table has no DT_* columns.
	 */
	public void newAtividade_Indicador(Atividade_Indicador atividade_indicador){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA          ",  atividade_indicador.CD_EMPRESA);	
	    values.put("CD_ATIVIDADE        ",  atividade_indicador.CD_ATIVIDADE);	
	    values.put("CD_CLASSE           ",  atividade_indicador.CD_CLASSE);	
	    values.put("DC_CLASSE           ",  atividade_indicador.DC_CLASSE);	
	    values.put("CD_CLASSE_ORDER     ",  atividade_indicador.CD_CLASSE_ORDER);	
	    values.put("CD_INDICADOR        ",  atividade_indicador.CD_INDICADOR);
	    values.put("DC_INDICADOR        ",  atividade_indicador.DC_INDICADOR);
	    values.put("DC_CONCEITO         ",  atividade_indicador.DC_CONCEITO);
	    values.put("CD_INDICADOR_ORDER  ",  atividade_indicador.CD_INDICADOR_ORDER);
	    values.put("CD_ID_INDICADOR     ",  atividade_indicador.CD_ID_INDICADOR);
	    values.put("CD_ID_INDICADOR_ITEM",  atividade_indicador.CD_ID_INDICADOR_ITEM);
	    values.put("ID_TIPO             ",  atividade_indicador.ID_TIPO);
	    values.put("ID_STATUS           ",  atividade_indicador.ID_STATUS);
	    values.put("VL_AUDITADO         ",  atividade_indicador.VL_AUDITADO);
	    values.put("DC_OBSERVACAO       ",  atividade_indicador.DC_OBSERVACAO);
	    values.put("ID_OBRIGATORIO       ",  atividade_indicador.ID_OBRIGATORIO);
	    
	    db.insert("ATIVIDADE_INDICADOR", null, values);
	    db.close();		 
	}

	/**
	 * Inserts one INDICADOR_ID row. The padded keys resolve to the plain column names.
	 */
	public void newIndicador_ID(Indicador_ID indicador_id){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA				",  indicador_id.CD_EMPRESA);	
	    values.put("CD_ID_INDICADOR			",  indicador_id.CD_ID_INDICADOR);	
	    values.put("CD_ID_INDICADOR_ITEM	",  indicador_id.CD_ID_INDICADOR_ITEM);	
	    values.put("CD_ID_INDICADOR_ORDER	",  indicador_id.CD_ID_INDICADOR_ORDER);	
	    values.put("DC_ID_INDICADOR			",  indicador_id.DC_ID_INDICADOR);	
	    values.put("VL_INDICADOR			",  indicador_id.VL_INDICADOR);	 
	    
	    db.insert("INDICADOR_ID", null, values);
	    db.close();		
	} 

	/**
	 * Inserts one COLOR_DASH row. The keys contain tab escapes, which SQL treats as whitespace, so
	 * they match the columns ID, TYPE, COLOR and HIGHLIGHT.
	 */
	public void newColor_Dash(Color_Dash color_dash){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA   ",  color_dash.CD_EMPRESA);	
	    // For example, "ID\t\t    " lands in the column list as ID followed by whitespace, the
	    // same column the DDL declared with tabs.
	    values.put("ID\t\t    ",  color_dash.ID);	
	    values.put("TYPE\t\t    ",  color_dash.TYPE);	
	    values.put("COLOR\t\t",  color_dash.COLOR);	
	    values.put("HIGHLIGHT\t",  color_dash.HIGHLIGHT);	
        
	    db.insert("COLOR_DASH", null, values);
	    db.close();		
	}
	
	    /**
	     * Inserts one DIMENSION row with all six code and text pairs. A null field puts NULL into
	     * its column.
	     */
	    public void newDBDimension(DBDimension dbdimension){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA	" ,dbdimension.CD_EMPRESA);	
	    values.put("ID	" ,dbdimension.ID);	
	    values.put("NM_ANO	" ,dbdimension.NM_ANO);	
	    values.put("NM_MES	" ,dbdimension.NM_MES);	
	    values.put("TYPE	" ,dbdimension.TYPE);	
	    values.put("CD_DIMEN_1	" ,dbdimension.CD_DIMEN_1);	
	    values.put("DC_DIMEN_1	" ,dbdimension.DC_DIMEN_1);
	    values.put("CD_DIMEN_2	" ,dbdimension.CD_DIMEN_2);	
	    values.put("DC_DIMEN_2	" ,dbdimension.DC_DIMEN_2);
	    values.put("CD_DIMEN_3	" ,dbdimension.CD_DIMEN_3);	
	    values.put("DC_DIMEN_3	" ,dbdimension.DC_DIMEN_3);
	    values.put("CD_DIMEN_4	" ,dbdimension.CD_DIMEN_4);	
	    values.put("DC_DIMEN_4	" ,dbdimension.DC_DIMEN_4);
	    values.put("CD_DIMEN_5	" ,dbdimension.CD_DIMEN_5);	
	    values.put("DC_DIMEN_5	" ,dbdimension.DC_DIMEN_5);
	    values.put("CD_DIMEN_6	" ,dbdimension.CD_DIMEN_6);	
	    values.put("DC_DIMEN_6	" ,dbdimension.DC_DIMEN_6);
	    
	    db.insert("DIMENSION", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one pending-item row. Only the three DT_* fields go through DateUtil.clearT.
	 */
	public void newAtividade_Indicador_Pendencia(Atividade_Indicador_Pendencia atividade_indicador_pendencia){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA             ",  atividade_indicador_pendencia.CD_EMPRESA);	
	    values.put("CD_ATIVIDADE           ",  atividade_indicador_pendencia.CD_ATIVIDADE);	
	    values.put("CD_CLASSE              ",  atividade_indicador_pendencia.CD_CLASSE);	
	    values.put("DC_CLASSE              ",  atividade_indicador_pendencia.DC_CLASSE);	
	    values.put("CD_INDICADOR           ",  atividade_indicador_pendencia.CD_INDICADOR);		
	    values.put("DC_INDICADOR           ",  atividade_indicador_pendencia.DC_INDICADOR);			
	    values.put("DC_PENDENCIA           ",  atividade_indicador_pendencia.DC_PENDENCIA);				
	    values.put("CD_PESSOA_ACIONADA     ",  atividade_indicador_pendencia.CD_PESSOA_ACIONADA);			
	    values.put("DC_OBSERVACAO          ",  atividade_indicador_pendencia.DC_OBSERVACAO);		
	    values.put("DC_ACAO                ",  atividade_indicador_pendencia.DC_ACAO);		
	    values.put("ID_STATUS              ",  atividade_indicador_pendencia.ID_STATUS);		
	    // The inclusion, conclusion and update dates share this conversion with the other date
	    // columns written in this class.
	    values.put("DT_INCLUSAO            ",  DateUtil.clearT(atividade_indicador_pendencia.DT_INCLUSAO));		
	    values.put("DT_CONCLUSAO           ",  DateUtil.clearT(atividade_indicador_pendencia.DT_CONCLUSAO));		
	    values.put("DT_ATUALIZACAO         ",  DateUtil.clearT(atividade_indicador_pendencia.DT_ATUALIZACAO));		
	      
	    
	    db.insert("ATIVIDADE_INDICADOR_PENDENCIA", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one PESSOA_PROCESSO row covering all 42 columns. DT_ULTIMA_ATUALIZACAO, DT_INICIAL
	 * and DT_FINAL are converted with DateUtil.clearT, and the remaining fields are stored as
	 * given.
	 */
	public void newPessoa_Processo(Pessoa_Processo pessoa_processo){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA 					",  	pessoa_processo.CD_EMPRESA);	
	    values.put("CD_PESSOA 					",  	pessoa_processo.CD_PESSOA);	
	    values.put("DC_NOME 					",  	pessoa_processo.DC_NOME);	
	    values.put("DC_SOBRENOME 				",  	pessoa_processo.DC_SOBRENOME);	
	    values.put("DC_NOME_COMPLETO 			",  	pessoa_processo.DC_NOME_COMPLETO);		
	    values.put("DC_EMAIL 					",  	pessoa_processo.DC_EMAIL);			
	    values.put("DC_SENHA 					",  	pessoa_processo.DC_SENHA);				
	    values.put("ID_TIPO_FISCAL_PESSOA 		",  	pessoa_processo.ID_TIPO_FISCAL_PESSOA);			
	    values.put("DC_CPF_CNPJ 				",  	pessoa_processo.DC_CPF_CNPJ);		
	    values.put("DC_OBSERVACAO 				",  	pessoa_processo.DC_OBSERVACAO);		
	    values.put("CD_PESSOA_ATUALIZACAO 		",  	pessoa_processo.CD_PESSOA_ATUALIZACAO);		
	    values.put("DT_ULTIMA_ATUALIZACAO 		",  	DateUtil.clearT(pessoa_processo.DT_ULTIMA_ATUALIZACAO));		
	    values.put("DC_ENDERECO 				",  	pessoa_processo.DC_ENDERECO);		
	    values.put("DC_NUMERO 					",  	pessoa_processo.DC_NUMERO);		
	    values.put("DC_BAIRRO 					",  	pessoa_processo.DC_BAIRRO);		
	    values.put("DC_COMPLEMENTO 				",  	pessoa_processo.DC_COMPLEMENTO);		
	    values.put("DC_CIDADE 					",  	pessoa_processo.DC_CIDADE);		
	    values.put("DC_CEP 						",  	pessoa_processo.DC_CEP);		
	    values.put("DC_UF 						",  	pessoa_processo.DC_UF);		
	    values.put("DC_DDD_TELEFONE 			",  	pessoa_processo.DC_DDD_TELEFONE);		
	    values.put("DC_TELEFONE 				",  	pessoa_processo.DC_TELEFONE);		
	    values.put("DC_RG 						",  	pessoa_processo.DC_RG);		
	    values.put("ID_ISENTO_ICMS 				",  	pessoa_processo.ID_ISENTO_ICMS);		
	    values.put("DC_INSC_ESTADUAL 			",  	pessoa_processo.DC_INSC_ESTADUAL);		
	    values.put("DC_INSC_MUNICIPAL 			",  	pessoa_processo.DC_INSC_MUNICIPAL);		
	    values.put("DC_INSC_SUFRAMA 			",  	pessoa_processo.DC_INSC_SUFRAMA);		
	    values.put("DC_DOMINIO_EMPRESA 			",  	pessoa_processo.DC_DOMINIO_EMPRESA);		
	    values.put("DC_CAMINHO_IMG_SERVER 		",  	pessoa_processo.DC_CAMINHO_IMG_SERVER);		
	    values.put("DC_URL_APP_WEB 				",  	pessoa_processo.DC_URL_APP_WEB);		
	    values.put("DC_ARQUIVO_LOGOMARCA 		",  	pessoa_processo.DC_ARQUIVO_LOGOMARCA);		
	    values.put("DC_BANCO 					",  	pessoa_processo.DC_BANCO);		
	    values.put("DC_AGENCIA 					",  	pessoa_processo.DC_AGENCIA);		
	    values.put("DC_CONTA_CORRENTE 			",  	pessoa_processo.DC_CONTA_CORRENTE);		
	    values.put("CD_PERFIL 					",  	pessoa_processo.CD_PERFIL);		
	    values.put("DC_PERFIL 					",  	pessoa_processo.DC_PERFIL);		
	    values.put("DT_INICIAL 					",  	DateUtil.clearT(pessoa_processo.DT_INICIAL));		
	    values.put("DT_FINAL 					",  	DateUtil.clearT(pessoa_processo.DT_FINAL));		
	    values.put("ID_STATUS 					",  	pessoa_processo.ID_STATUS);		
	    values.put("DC_ID_STATUS 				",  	pessoa_processo.DC_ID_STATUS);		
	    values.put("DC_TELEFONE_FORMATADO 		",  	pessoa_processo.DC_TELEFONE_FORMATADO);		
	    values.put("DC_LATITUDE 				",  	pessoa_processo.DC_LATITUDE);		
	    values.put("DC_LONGITUDE 				",  	pessoa_processo.DC_LONGITUDE);		
	     
	    
	    db.insert("PESSOA_PROCESSO", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one activity-person link row with four columns.
	 */
	public void newAtividade_Pessoa(Atividade_Pessoa atividade_pessoa){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA     ",	atividade_pessoa.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE   ",	atividade_pessoa.CD_ATIVIDADE);		
	    values.put("CD_PESSOA      ",	atividade_pessoa.CD_PESSOA);		
	    values.put("ID_TIPO_RELACAO",	atividade_pessoa.ID_TIPO_RELACAO);		
	    
	    db.insert("ATIVIDADE_PESSOA", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one action row. The four date fields go through DateUtil.clearT, and ID_EXCLUIDO is
	 * stored as given.
	 */
	public void newAtividade_Acao(Atividade_Acao atividade_acao){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA    	",	atividade_acao.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE  	",	atividade_acao.CD_ATIVIDADE);		
	    values.put("UID_ACAO      	",	atividade_acao.UID_ACAO);		
	    values.put("UID_COMENTARIO	",	atividade_acao.UID_COMENTARIO);		
	    values.put("CD_CLASSE     	",	atividade_acao.CD_CLASSE);		
	    values.put("CD_INDICADOR  	",	atividade_acao.CD_INDICADOR);		
	    values.put("CD_PESSOA     	",	atividade_acao.CD_PESSOA);		
	    values.put("DC_ACAO       	",	atividade_acao.DC_ACAO);		
	    values.put("DC_OBSERVACAO 	",	atividade_acao.DC_OBSERVACAO);		
	    values.put("CD_ACAO_ORDER 	",	atividade_acao.CD_ACAO_ORDER);		
	    values.put("VL_PERCENTUAL 	",	atividade_acao.VL_PERCENTUAL);		
	    values.put("DT_INICIAL    	",	DateUtil.clearT(atividade_acao.DT_INICIAL));		
	    values.put("DT_FINAL      	",	DateUtil.clearT(atividade_acao.DT_FINAL));		
	    values.put("DT_LIMITE     	",	DateUtil.clearT(atividade_acao.DT_LIMITE));		
	    values.put("DT_ATUALIZACAO	",	DateUtil.clearT(atividade_acao.DT_ATUALIZACAO));		
	    // This key is padded with spaces rather than a tab, which makes no difference to the
	    // column it resolves to.
	    values.put("ID_EXCLUIDO      ", atividade_acao.ID_EXCLUIDO);		
	     
	    
	    db.insert("ATIVIDADE_ACAO", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one comment row. DT_ATUALIZACAO is converted with DateUtil.clearT, and the other
	 * fields are stored unchanged.
	 */
	public void newAtividade_Indicador_Comentario(Atividade_Indicador_Comentario atividade_indicador_comentario){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA       ",	atividade_indicador_comentario.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE     ",	atividade_indicador_comentario.CD_ATIVIDADE);		
	    values.put("UID_COMENTARIO   ",	atividade_indicador_comentario.UID_COMENTARIO);		
	    values.put("CD_CLASSE        ",	atividade_indicador_comentario.CD_CLASSE);		
	    values.put("CD_INDICADOR     ",	atividade_indicador_comentario.CD_INDICADOR);		
	    values.put("CD_PESSOA        ",	atividade_indicador_comentario.CD_PESSOA);		
	    values.put("DC_COMENTARIO    ",	atividade_indicador_comentario.DC_COMENTARIO);		
	    values.put("DT_ATUALIZACAO   ",	DateUtil.clearT(atividade_indicador_comentario.DT_ATUALIZACAO));		
	    values.put("ID_EXCLUIDO      ",	atividade_indicador_comentario.ID_EXCLUIDO);		
	     
	    
	    db.insert("ATIVIDADE_INDICADOR_COMENTARIO", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one reaction row linked to its comment by UID_COMENTARIO. Only DT_ATUALIZACAO is
	 * converted.
	 */
	public void newAtividade_Indicador_Comentario_Reacao(Atividade_Indicador_Comentario_Reacao atividade_indicador_comentario_reacao){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA       ",	atividade_indicador_comentario_reacao.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE     ",	atividade_indicador_comentario_reacao.CD_ATIVIDADE);		
	    values.put("UID_REACAO       ",	atividade_indicador_comentario_reacao.UID_REACAO);		
	    values.put("UID_COMENTARIO   ",	atividade_indicador_comentario_reacao.UID_COMENTARIO);		
	    values.put("CD_CLASSE        ",	atividade_indicador_comentario_reacao.CD_CLASSE);		
	    values.put("CD_INDICADOR     ",	atividade_indicador_comentario_reacao.CD_INDICADOR);		
	    values.put("CD_PESSOA        ",	atividade_indicador_comentario_reacao.CD_PESSOA);		
	    values.put("ID_REACAO        ",	atividade_indicador_comentario_reacao.ID_REACAO);		
	    values.put("DT_ATUALIZACAO   ",	DateUtil.clearT(atividade_indicador_comentario_reacao.DT_ATUALIZACAO));		
	    values.put("ID_EXCLUIDO      ",	atividade_indicador_comentario_reacao.ID_EXCLUIDO);		
	     
	    
	    db.insert("ATIVIDADE_INDICADOR_COMENTARIO_REACAO", null, values);
	    db.close();		 
	}		

	/**
	 * Inserts one property row for an activity with up to five values.
	 */
	public void newAtividade_Ep(Atividade_Ep atividade_ep){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA       ",	atividade_ep.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE     ",	atividade_ep.CD_ATIVIDADE);		
	    values.put("CD_PROPERTY      ",	atividade_ep.CD_PROPERTY);		
	    values.put("VALUE_1          ",	atividade_ep.VALUE_1);		
	    values.put("VALUE_2          ",	atividade_ep.VALUE_2);		
	    values.put("VALUE_3          ",	atividade_ep.VALUE_3);		
	    values.put("VALUE_4          ",	atividade_ep.VALUE_4);		
	    values.put("VALUE_5          ",	atividade_ep.VALUE_5);		
	     		    
	    db.insert("ATIVIDADE_EP", null, values);
	    db.close();		 
	}	

	/**
	 * Writes an Atividade into ATIVIDADE_PDA with the same field mapping and date conversion as
	 * newAtividade; only the target table differs.
	 */
	public void newAtividade_Pda(Atividade atividade){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
	    values.put("CD_EMPRESA        ",  atividade.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE      ",  atividade.CD_ATIVIDADE);	
	    values.put("CD_EMPRESA_AUDITOR ",  atividade.CD_EMPRESA_AUDITOR);	
	    values.put("CD_EMPRESA_AUDITADA",  atividade.CD_EMPRESA_AUDITADA);		    
	    values.put("CD_PESSOA_AUDITOR ",  atividade.CD_PESSOA_AUDITOR);			
	    values.put("CD_PESSOA_AUDITADA",  atividade.CD_PESSOA_AUDITADA);	     
	    values.put("DC_ATIVIDADE      ",  atividade.DC_ATIVIDADE);	     
	    values.put("DC_NOME_AUDITADA  ",  atividade.DC_NOME_AUDITADA);	     
	    values.put("DC_ENDERECO       ",  atividade.DC_ENDERECO);	     
	    values.put("DC_BAIRRO         ",  atividade.DC_BAIRRO);	     
	    values.put("DC_CIDADE         ",  atividade.DC_CIDADE);	     
	    values.put("DC_UF             ",  atividade.DC_UF);	 
	    values.put("DC_TELEFONE       ",  atividade.DC_TELEFONE);		
	    values.put("DC_LATITUDE       ",  atividade.DC_LATITUDE);		
	    values.put("DC_LONGITUDE      ",  atividade.DC_LONGITUDE);		
	    values.put("ID_STATUS         ",  atividade.ID_STATUS);				
	    values.put("ID_RUBRICA        ",  atividade.ID_RUBRICA);				
	    values.put("ID_CICLICA        ",  atividade.ID_CICLICA);				
	    values.put("DT_INCLUSAO       ",  DateUtil.clearT(atividade.DT_INCLUSAO));					
	    values.put("DT_DIRECIONADO    ",  DateUtil.clearT(atividade.DT_DIRECIONADO));					
	    values.put("DT_EXECUCAO       ",  DateUtil.clearT(atividade.DT_EXECUCAO));					
	    values.put("DT_REJEICAO       ",  DateUtil.clearT(atividade.DT_REJEICAO));						
	    values.put("DC_OBSERVACAO     ",  atividade.DC_OBSERVACAO);						
	    values.put("DC_LATITUDE_VERIFICADA      ",  atividade.DC_LATITUDE_VERIFICADA);		   	
	    values.put("DC_LONGITUDE_VERIFICADA     ",  atividade.DC_LONGITUDE_VERIFICADA);	 
	    
	    db.insert("ATIVIDADE_PDA", null, values);
	    db.close();		 
	}	

	/**
	 * Inserts one relation row. DT_ATUALIZACAO goes through DateUtil.clearT.
	 */
	public void newAtividade_Indicador_Pendencia_Rel(Atividade_Indicador_Pendencia_Rel atividade_indicador_pendencia_rel){
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();	
		values.put("CD_EMPRESA              ",	atividade_indicador_pendencia_rel.CD_EMPRESA);		
	    values.put("CD_ATIVIDADE            ",	atividade_indicador_pendencia_rel.CD_ATIVIDADE);		
	    values.put("CD_ATIVIDADE_RELACIONADA",	atividade_indicador_pendencia_rel.CD_ATIVIDADE_RELACIONADA);		
	    values.put("CD_CLASSE               ",	atividade_indicador_pendencia_rel.CD_CLASSE);		
	    values.put("CD_INDICADOR            ",	atividade_indicador_pendencia_rel.CD_INDICADOR);		
	    values.put("DT_ATUALIZACAO          ",	DateUtil.clearT(atividade_indicador_pendencia_rel.DT_ATUALIZACAO));		
	    
	    db.insert("ATIVIDADE_INDICADOR_PENDENCIA_REL", null, values);
	    db.close();		 
	}	
	
	/**
	 * Appends a log entry with the event date, process name and text, all stored as given.
	 */
	public void newLog(String DT_EVENTO, String DC_PROCESSO, String DC_LOG){
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("DT_EVENTO", DT_EVENTO);
			values.put("DC_PROCESSO", DC_PROCESSO);
			values.put("DC_LOG", DC_LOG);
			// insertOrThrow is used so that a failure, such as a missing LOG table, reaches the
			// catch block below instead of returning -1.
			db.insertOrThrow("LOG", null, values);
			db.close();
		} catch (Exception e) {
			// table missing: create it and retry
			db.execSQL(queryCREATE_LOG);
			db.close();
			// After creating LOG and closing the database, the method calls itself to repeat the
			// insert, which reopens the database through getWritableDatabase.
			newLog(DT_EVENTO, DC_PROCESSO, DC_LOG);
		}
	}

	/**
	 * Appends one FUTURE_CALL row, using the same throw, create and retry pattern as newLog.
	 */
	public void newFuture_Call(Future_Call future_call){
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("UID		    ",	future_call.UID);
			values.put("TIMESTAMP	",	future_call.TIMESTAMP);
			values.put("TYPE		",	future_call.TYPE);
			values.put("SERVICENAME	",	future_call.SERVICENAME);
			values.put("METHODCALL	",	future_call.METHODCALL);
			values.put("FUTURE		",	future_call.FUTURE);
			values.put("PARAMETERS	",	future_call.PARAMETERS); 
			// The throwing variant is needed so that a missing FUTURE_CALL table leads into the
			// create-and-retry path.
			db.insertOrThrow("FUTURE_CALL", null, values);
			db.close();
		} catch (Exception e) {
			// table missing: create it and retry
			db.execSQL(queryCREATEFUTURE_CALL);
			db.close();
			// Retries with the same object once the table has been created and the database
			// closed.
			newFuture_Call(future_call);
		}
	}
		
	/**
	 * Returns a Usuario filled from USUARIO. Each row the cursor visits overwrites every field, so
	 * with several rows the result holds the last one visited. With no rows, the Usuario is
	 * returned exactly as its constructor left it.
	 */
	public Usuario getUserDatabase(){
	    SQLiteDatabase db = this.getWritableDatabase();	    
	    Usuario usuario = new Usuario();
		String query = "SELECT * FROM USUARIO";
		Cursor c = db.rawQuery(query,null);
		
        // moveToFirst returns false on an empty result, which skips the loop. The null check
        // guards the cursor reference before that call.
        if (c != null && c.moveToFirst())
        {
            do 
            {
            	usuario.CD_EMPRESA   			= c.getString(c.getColumnIndex("CD_EMPRESA"));
            	usuario.COD_USUARIO   			= c.getString(c.getColumnIndex("COD_USUARIO"));
            	usuario.NOME_USUARIO  			= c.getString(c.getColumnIndex("NOME_USUARIO"));
            	usuario.SENHA_USUARIO 			= c.getString(c.getColumnIndex("SENHA_USUARIO"));
            	usuario.EMAIL   				= c.getString(c.getColumnIndex("EMAIL"));
            	usuario.NIVEL_ACESSO  			= c.getString(c.getColumnIndex("NIVEL_ACESSO"));
            	usuario.STATUS_ATIVO			= c.getString(c.getColumnIndex("STATUS_ATIVO"));
            	usuario.NIVEL_1       			= c.getString(c.getColumnIndex("NIVEL_1"));
            	usuario.NIVEL_2       			= c.getString(c.getColumnIndex("NIVEL_2"));
            	usuario.NIVEL_3     			= c.getString(c.getColumnIndex("NIVEL_3"));
            	usuario.SOBRENOME_USUARIO 		= c.getString(c.getColumnIndex("SOBRENOME_USUARIO"));  
            } while (c.moveToNext());
        } 		 
        // The cursor is closed before the database, and both are closed before returning, so the
        // caller receives only the detached Usuario.
        if (c != null) c.close();
        db.close();
        return usuario;
	}	
	
	/**
	 * Runs one caller-supplied SQL statement that returns no rows, then closes the database.
	 * Errors from execSQL propagate to the caller.
	 */
	public void ExecSQL(String sql){
	    SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);   
	    db.close();		
	}	
	
	/**
	 * Reports whether a table named table exists. It counts matching entries in sqlite_master and
	 * returns true only when the count parses as a number greater than zero.
	 */
	public boolean tableExist(Context context,String table){
	    // Uses its own helper built from the given context, so closing that connection below does
	    // not depend on this instance's state.
	    DBController controller = new DBController(context);
			                   
        // The table name is passed as a bound ? parameter rather than concatenated, and only
        // entries of type 'table' are counted, so an index with the same name does not match.
        String query ="	SELECT 															" +
        			  " 	COUNT(*) AS RESULT 	 										" +
        			  "		FROM 	sqlite_master 									" +
        			  "		WHERE 	type='table' 									" +
        			  "		AND 	name=?		                         ";
	    SQLiteDatabase db = controller.getWritableDatabase();
	    Cursor c = db.rawQuery(query, new String[]{table});
	    
	    // Starts as "0", so if the query somehow returns no row the method falls through to false.
	    String RESULT = "0";
        try{
        	
            // COUNT(*) yields exactly one row; the loop simply keeps the last value read from
            // column 0.
            if (c.moveToFirst()){
                do {
                	RESULT = c.getString(0);
                			                
                } while(c.moveToNext());
            }
            
    	    // Cursor, database and helper are all closed before the result is evaluated, so the
    	    // return paths below need no cleanup.
    	    c.close();
    	    db.close();   
    	    controller.close();
    	    
        	// For example, a count of "1" passes Utility.isNumeric, parses to 1 and returns true,
        	// while "0" parses to 0 and returns false.
        	if (Utility.isNumeric(RESULT)){
        		if (Integer.parseInt(RESULT) > 0){
        			return true;
        		}
        	}        	
    		return false;

        } catch(Exception e){
    		// Any exception while reading, closing or parsing is treated as "table not found".
    		return false;
        }		
	}

	/**
	 * Runs the migration steps for one target version. Each branch compares version against a
	 * float literal exactly, so only the branch whose literal equals the argument runs. Versions
	 * 3.1 through 3.4 all run the same four steps in the same order.
	 */
	public void runMigrationPack(Context context, float version)
	{
		// This connection is used only by the 2.7 branch. The runtarget methods open their own
		// through getWritableDatabase or tableExist.
		SQLiteDatabase db = this.getWritableDatabase();

		// migrations
		if (version == (float) 2.7){ 
			// The 2.7 step rebuilds ATIVIDADE_INDICADOR_PENDENCIA and PESSOA_PROCESSO
			// unconditionally, discarding their rows, and then records "2.7" as VERSION_DB.
			db.execSQL(getDropStr("ATIVIDADE_INDICADOR_PENDENCIA")); 
			db.execSQL(getDropStr("PESSOA_PROCESSO"));
			db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA);
			db.execSQL(queryCREATE_PESSOA_PROCESSO);
			Setting.updateByLabel(context,"VERSION_DB","2.7");
		}
		// The 2.8 step only calls Setting.setDefault and leaves the schema untouched.
		if (version == (float) 2.8){ 
			Setting.setDefault(context);
		}
		// Order matters: 31 adds the activity side tables, 32 adds LOG, 33 syncs data and logs
		// failures through newLog, and 34 rebuilds the indexes. Each step writes its own
		// VERSION_DB value when it acts.
		if (version == (float) 3.1){ 
			runtarget31(context);			
			runtarget32(context);
			runtarget33(context);
			runtarget34(context);
		}
		// Same four steps as for 3.1; the first two skip themselves through tableExist when their
		// tables are already present.
		if (version == (float) 3.2){ 
			runtarget31(context);			
			runtarget32(context);	
			runtarget33(context);
			runtarget34(context);
		}
		if (version == (float) 3.3){ 
			runtarget31(context);			
			runtarget32(context);	
			runtarget33(context);
			runtarget34(context);
		}
		if (version == (float) 3.4){ 
			runtarget31(context);			
			runtarget32(context);	
			runtarget33(context);
			runtarget34(context);
		}
		// Version 3.5 adds FUTURE_CALL and runs none of the 3.x steps above.
		if (version == (float) 3.5){ 
			runtarget35(context);			
		}	
	}	
	
	/**
	 * Uses ATIVIDADE_PDA as the marker table. When it is absent, seven tables are dropped and
	 * recreated empty, and VERSION_DB is set to "3.1". When it is present, nothing happens.
	 */
	private void runtarget31(Context context){
		// tableExist opens and closes its own connection, so this check does not touch the
		// database obtained on the next line.
		if (!tableExist(context, "ATIVIDADE_PDA")){
			 SQLiteDatabase db = this.getWritableDatabase();	
			 db.execSQL(getDropStr("ATIVIDADE_PESSOA"));
			 db.execSQL(getDropStr("ATIVIDADE_ACAO"));
			 db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO"));
			 db.execSQL(getDropStr("ATIVIDADE_INDICADOR_COMENTARIO_REACAO"));
			 db.execSQL(getDropStr("ATIVIDADE_EP"));
			 db.execSQL(getDropStr("ATIVIDADE_PDA"));
			 db.execSQL(getDropStr("ATIVIDADE_INDICADOR_PENDENCIA_REL"));
			 db.execSQL(queryCREATE_ATIVIDADE_PESSOA);
			 db.execSQL(queryCREATE_ATIVIDADE_ACAO); 
			 db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO);
			 db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_COMENTARIO_REACAO);
			 db.execSQL(queryCREATE_ATIVIDADE_EP);
			 db.execSQL(queryCREATE_ATIVIDADE_PDA);
			 db.execSQL(queryCREATE_ATIVIDADE_INDICADOR_PENDENCIA_REL);
			 // The version is written only when the rebuild ran, so a database that already had
			 // ATIVIDADE_PDA keeps whatever VERSION_DB it held.
			 Setting.updateByLabel(context,"VERSION_DB","3.1");
		}
	}	

	/**
	 * Creates LOG only when tableExist reports it missing, then sets VERSION_DB to "3.2".
	 */
	private void runtarget32(Context context){
		// When LOG already exists, both the create and the version update are skipped.
		if (!tableExist(context, "LOG")){
			SQLiteDatabase db = this.getWritableDatabase();	
			db.execSQL(getDropStr("LOG"));
			db.execSQL(queryCREATE_LOG);
			Setting.updateByLabel(context, "VERSION_DB", "3.2");
		}
	}	

	/**
	 * Runs a one-time data pull unless VERSION_DB already parses to exactly 3.3. On success it
	 * stores the server date and records "3.3". Any exception, including a non-numeric VERSION_DB,
	 * is written to the LOG table instead of being thrown.
	 */
	private void runtarget33(Context context){
		try {
			String versaoatual = Setting.getItemByLabel(context, "VERSION_DB");
			// For example, after runtarget32 writes "3.2", parseFloat gives 3.2, which is not
			// equal to 3.3, so the pull runs. Only a stored value that parses to exactly 3.3 skips
			// it.
			if (Float.parseFloat(versaoatual) != (float) 3.3) {
				DBIntegration.getNovosProntuarios(context); 
				// Stores the value returned by DBIntegration.getSysdateFromServer under the
				// preference key dtSyncAtividadeToServer. This happens only after
				// getNovosProntuarios returns without throwing.
				Preference.setString(context, "dtSyncAtividadeToServer", DBIntegration.getSysdateFromServer(context));
				Setting.updateByLabel(context, "VERSION_DB", "3.3");			
			}
		} catch (Exception e) {
            try {
            	// The stack trace text goes into LOG through a fresh helper. Any failure while
            	// logging is itself swallowed, so runMigrationPack continues to runtarget34.
            	String DC_LOG = SystemUtils.getprintStackTrace(e);
                DBController dbController =  new DBController(context);      
                dbController.newLog(DateUtil.getStrSysDate(),"runtarget33",DC_LOG);
    		} catch (Exception e1) {} 
		}
	}
	
	/**
	 * Rebuilds the three indexes on every call, dropping each first so the CREATE INDEX statements
	 * do not hit existing indexes, then sets VERSION_DB to "3.4".
	 */
	private void runtarget34(Context context){
		try {
		    SQLiteDatabase db = this.getWritableDatabase();	

		    // Dropping before creating is required here, because CreateAllIndex has no IF NOT
		    // EXISTS and the indexes normally exist already.
		    DropAllIndex(db);
		    CreateAllIndex(db);

			// Reached only when both index steps succeed. Otherwise the version stays unchanged
			// and the error goes to LOG.
			Setting.updateByLabel(context, "VERSION_DB", "3.4");			
		} catch (Exception e) {
            try {
            	String DC_LOG = SystemUtils.getprintStackTrace(e);
                DBController dbController =  new DBController(context);      
                dbController.newLog(DateUtil.getStrSysDate(),"runtarget34",DC_LOG);
    		} catch (Exception e1) {} 
		}
	}	

	/**
	 * Adds FUTURE_CALL when tableExist reports it missing, then sets VERSION_DB to "3.5". An
	 * existing FUTURE_CALL table and its rows are left as they are.
	 */
	private void runtarget35(Context context){
		// The drop inside this branch runs only when the table is already absent, and IF EXISTS
		// keeps it from failing.
		if (!tableExist(context, "FUTURE_CALL")){
			SQLiteDatabase db = this.getWritableDatabase();	
			db.execSQL(getDropStr("FUTURE_CALL"));
			db.execSQL(queryCREATEFUTURE_CALL);
			Setting.updateByLabel(context, "VERSION_DB", "3.5");
		}
	}	
}
