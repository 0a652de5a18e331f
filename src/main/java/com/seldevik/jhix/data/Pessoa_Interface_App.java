/*
 * Carries a person record of twenty string fields, checks it before sending, and creates or
 * updates it on the server. toJSonString builds the request body,
 * SystemUtils.invokeJSONWSWithParam sends it with the locally stored app user, and the reply is
 * read either as a person through toPessoa_Interface_App or as a StatusCode.
 * CreateClienteFornecedorOnServer reports the outcome as a StatusCode, while the other two server
 * calls return a person and throw AppException otherwise. Static helpers check e-mail format and
 * the check digits of CPF and CNPJ numbers.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.util.Patterns;

import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Pessoa_Interface_App {
	
	public String CD_EMPRESA;
	public String CD_PESSOA;
	public String DC_NOME;
	public String DC_SOBRENOME;
	public String DC_DDD_TELEFONE;
	public String DC_TELEFONE;
	public String DC_EMAIL;
	public String ID_TIPO_FISCAL_PESSOA;
	public String DC_CPF_CNPJ;
	public String DC_OBSERVACAO;

	public String CD_PESSOA_ATUALIZACAO;
	public String DC_ENDERECO;
	public String DC_NUMERO;
	public String DC_BAIRRO;
	public String DC_COMPLEMENTO;
	public String DC_CIDADE;
	public String DC_CEP;
	public String DC_UF;
	public String DC_LATITUDE;
	public String DC_LONGITUDE;
 
	/**
	 * CD_EMPRESA defaults to "0", the value both validators reject, so a record built here fails
	 * validation until a company is set.
	 */
	public Pessoa_Interface_App() {
        
        this.CD_EMPRESA = "0";
        this.CD_PESSOA = "";
        this.DC_NOME = "";
        this.DC_SOBRENOME = "";
        this.DC_DDD_TELEFONE = "";
        this.DC_TELEFONE = "";
        this.DC_EMAIL = "";
        this.ID_TIPO_FISCAL_PESSOA = "";
        this.DC_CPF_CNPJ = "";
        this.DC_OBSERVACAO = "";
        this.CD_PESSOA_ATUALIZACAO = "";
        this.DC_ENDERECO = "";
        this.DC_NUMERO = "";
        this.DC_BAIRRO = "";
        this.DC_COMPLEMENTO = "";
        this.DC_CIDADE = "";
        this.DC_CEP = "";
        this.DC_UF = "";
        this.DC_LATITUDE = "";
        this.DC_LONGITUDE = "";
	}

    /**
     * Arguments are positional, p000 to p019 in field declaration order, so a swapped argument
     * lands silently in the wrong field.
     */
    public Pessoa_Interface_App(String p000, String p001, String p002, String p003, String p004, String p005, String p006, String p007, String p008, String p009, String p010, String p011, String p012, String p013, String p014, String p015, String p016, String p017, String p018, String p019)  
    {
        
        this.CD_EMPRESA = p000;
        this.CD_PESSOA = p001;
        this.DC_NOME = p002;
        this.DC_SOBRENOME = p003;
        this.DC_DDD_TELEFONE = p004;
        this.DC_TELEFONE = p005;
        this.DC_EMAIL = p006;
        this.ID_TIPO_FISCAL_PESSOA = p007;
        this.DC_CPF_CNPJ = p008;
        this.DC_OBSERVACAO = p009;
        this.CD_PESSOA_ATUALIZACAO = p010;
        this.DC_ENDERECO = p011;
        this.DC_NUMERO = p012;
        this.DC_BAIRRO = p013;
        this.DC_COMPLEMENTO = p014;
        this.DC_CIDADE = p015;
        this.DC_CEP = p016;
        this.DC_UF = p017;
        this.DC_LATITUDE = p018;
        this.DC_LONGITUDE = p019;
    }
    
    /**
     * Each value passes through TextUtil.Rtrim before it is put; the object's own fields are left
     * unchanged.
     */
    public static String toJSonString(Pessoa_Interface_App obj) {

		JSONObject jResult;
		
		try {
			jResult = new JSONObject();
			
        	jResult.put("CD_EMPRESA",TextUtil.Rtrim(obj.CD_EMPRESA));
        	jResult.put("CD_PESSOA",TextUtil.Rtrim(obj.CD_PESSOA));
        	jResult.put("DC_NOME",TextUtil.Rtrim(obj.DC_NOME));
        	jResult.put("DC_SOBRENOME",TextUtil.Rtrim(obj.DC_SOBRENOME));
        	jResult.put("DC_DDD_TELEFONE",TextUtil.Rtrim(obj.DC_DDD_TELEFONE));
        	jResult.put("DC_TELEFONE",TextUtil.Rtrim(obj.DC_TELEFONE));
        	jResult.put("DC_EMAIL",TextUtil.Rtrim(obj.DC_EMAIL));
        	jResult.put("ID_TIPO_FISCAL_PESSOA",TextUtil.Rtrim(obj.ID_TIPO_FISCAL_PESSOA));
        	jResult.put("DC_CPF_CNPJ",TextUtil.Rtrim(obj.DC_CPF_CNPJ));
        	jResult.put("DC_OBSERVACAO",TextUtil.Rtrim(obj.DC_OBSERVACAO));
        	jResult.put("CD_PESSOA_ATUALIZACAO",TextUtil.Rtrim(obj.CD_PESSOA_ATUALIZACAO));
        	jResult.put("DC_ENDERECO",TextUtil.Rtrim(obj.DC_ENDERECO));
        	jResult.put("DC_NUMERO",TextUtil.Rtrim(obj.DC_NUMERO));
        	jResult.put("DC_BAIRRO",TextUtil.Rtrim(obj.DC_BAIRRO));
        	jResult.put("DC_COMPLEMENTO",TextUtil.Rtrim(obj.DC_COMPLEMENTO));
        	jResult.put("DC_CIDADE",TextUtil.Rtrim(obj.DC_CIDADE));
        	jResult.put("DC_CEP",TextUtil.Rtrim(obj.DC_CEP));
        	jResult.put("DC_UF",TextUtil.Rtrim(obj.DC_UF));
        	jResult.put("DC_LATITUDE",TextUtil.Rtrim(obj.DC_LATITUDE));
        	jResult.put("DC_LONGITUDE",TextUtil.Rtrim(obj.DC_LONGITUDE));
                	
			return jResult.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
    
    /**
     * Reads a JSON array and keeps only its first element, so callers holding a single object wrap
     * it in brackets first; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Pessoa_Interface_App toPessoa_Interface_App(String jSon) {
        
        Gson gson = new Gson();
        
        Pessoa_Interface_App[] program = gson.fromJson(jSon, Pessoa_Interface_App[].class);
        
        return program[0];
    }
    
    /**
     * Checks run in a fixed order and only the first failure is reported; a null field passes the
     * emptiness checks because "".equals(null) is false. The UF check needs no return because it
     * is the last one.
     */
    public static StatusCode ValidateInsert(Pessoa_Interface_App p)
    {
    
    	StatusCode st = new StatusCode();
    	
		if ("0".equals(p.CD_EMPRESA))
		{
			st.CODE = -1;
			st.MESSAGE = "Empresa não definida.";
			return st;			
		}

		if ("".equals(p.DC_NOME))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o Nome do Usuário.";
			return st;
		}

			
		if ("".equals(p.DC_SOBRENOME))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o Sobrenome do Usuário.";			
			return st;
		}
		
		if ("".equals(p.DC_CPF_CNPJ))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o CPF/CNPJ do Usuário.";			
			return st;
		}
		
		if ("".equals(p.DC_UF))
		{
			st.CODE = -1;
			st.MESSAGE = "UF não definido.";
		}
		
    	return st;
    	    	
    }
    
    /**
     * Applies the same five checks as ValidateInsert, in the same order and with the same
     * messages.
     */
    public static StatusCode ValidateUpdate(Pessoa_Interface_App p)
    {
    
    	StatusCode st = new StatusCode();
    	
		if ("0".equals(p.CD_EMPRESA))
		{
			st.CODE = -1;
			st.MESSAGE = "Empresa não definida.";
			return st;			
		}

		if ("".equals(p.DC_NOME))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o Nome do Usuário.";
			return st;
		}

			
		if ("".equals(p.DC_SOBRENOME))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o Sobrenome do Usuário.";			
			return st;
		}
		
		if ("".equals(p.DC_CPF_CNPJ))
		{
			st.CODE = -1;
			st.MESSAGE = "Insira o CPF/CNPJ do Usuário.";			
			return st;
		}
		
		if ("".equals(p.DC_UF))
		{
			st.CODE = -1;
			st.MESSAGE = "UF não definido.";
		}
		
    	return st;
    	    	
    }
    
    public static StatusCode CreateClienteFornecedorOnServer(Context ctx,  Pessoa_Interface_App obj) {

		Pessoa_Interface_App resultPerson = new Pessoa_Interface_App();
		String jsonOut;
		String resultStr;
		String jsonArray;
		StatusCode st = new StatusCode();

		try {
            jsonOut = toJSonString(obj);
            
			resultStr = SystemUtils.invokeJSONWSWithParam(
					Usuario.toJSonString(Usuario.GetUsuarioAppDB(ctx)), jsonOut,
					"getAUX15");

            try {
                
                // The reply is a single object, so it is wrapped to fit the array parser:
                // {"CD_PESSOA":"42"} becomes [{"CD_PESSOA":"42"}].
                jsonArray = "[".concat(resultStr).concat("]");
                
                resultPerson = toPessoa_Interface_App(jsonArray);

                // Only a positive CD_PESSOA counts as success; zero, a negative or non-numeric
                // code, or a reply that is not a person falls through to be read as a StatusCode.
                if (Integer.parseInt(resultPerson.CD_PESSOA) > 0)
                {
                	st.CODE = 0;
                	st.MESSAGE = "";
                    return st;
                }
            
            } catch (Exception e) {
                // not a person record, try it as a status code
			}
            
			try {

                st = StatusCode.fromJson(resultStr);

            } catch (Exception e) {

            	// When even the status parse fails, the raw reply becomes the message under CODE
            	// -100, so the server text still reaches the caller.
            	st.CODE = -100;
            	st.MESSAGE = resultStr;

			}
			
		} catch (Exception e) {


            // Failures before a reply exists, while building the body or calling the service, also
            // map to CODE -100.
            st.CODE = -100;
            st.MESSAGE = e.getMessage();

        }
		return st;
	}
    
    public static Pessoa_Interface_App BKPCreateClienteFornecedorOnServer(Context ctx,  Pessoa_Interface_App obj) throws AppException {

		Pessoa_Interface_App resultPerson = new Pessoa_Interface_App();
		String jsonOut;
		String resultStr;
		String jsonArray;
		StatusCode st = new StatusCode();

		try {
            jsonOut = toJSonString(obj);
            
			resultStr = SystemUtils.invokeJSONWSWithParam(
					Usuario.toJSonString(Usuario.GetUsuarioAppDB(ctx)), jsonOut,
					"getAUX15");

            try {
                
                jsonArray = "[".concat(resultStr).concat("]");
                
                resultPerson = toPessoa_Interface_App(jsonArray);

            	// Any reply that parses as a person is returned at once, whatever its CD_PESSOA.
            	return resultPerson;
            
            } catch (Exception e) {
                // not a person record, try it as a status code
			}
            
			try {

                st = StatusCode.fromJson(resultStr);

            } catch (Exception e) {

            	st.CODE = -100;
            	st.MESSAGE = resultStr;

			}
			
		} catch (Exception e) {


            st.CODE = -100;
            st.MESSAGE = e.getMessage();

        }
		// A status reply with CODE 0 passes this check and returns the blank person made at the
		// start, whose CD_PESSOA is empty.
		if (st.CODE != 0)
		{
			throw new AppException(st.CODE,
					st.MESSAGE);			
		}
		return resultPerson;
	}
    
 public static Pessoa_Interface_App UpdatePessoaOnServer(Context ctx,  Pessoa_Interface_App obj) throws AppException {

		String jsonOut;
		String resultStr;

		try {
            jsonOut = toJSonString(obj);
            
			resultStr = SystemUtils.invokeJSONWSWithParam(
					Usuario.toJSonString(Usuario.GetUsuarioAppDB(ctx)), jsonOut,
					"getAUX16");

            try {

                // The reply is parsed without bracket wrapping, so the server must send an array
                // for this to yield a person.
                return toPessoa_Interface_App(resultStr);
            
            } catch (Exception e) {

				try {

	                StatusCode st = StatusCode.fromJson(resultStr);
	                
	                // This AppException is passed on to the caller with the server's code and
	                // message. Only a parse error becomes an AppException built with -100.
	                throw new AppException(st.CODE,
							st.MESSAGE);

                } catch (AppException e1) {

                	throw e1;

                } catch (Exception e1) {

                	throw new AppException(-100,
							resultStr);

				}
            	
			}
            
			
		} catch (AppException e) {

			// Rethrowing here keeps an AppException built inside from reaching the general handler
			// below and being rewrapped with -100.
			throw e;

		} catch (Exception e) {

			// Any other failure, such as an error from the service call, becomes an AppException
			// with -100 and the exception message.
			throw new AppException(-100,
					e.getMessage());
        }

	}

	public static boolean isValidEmail(CharSequence target) {
	    // Uses Android's e-mail pattern and requires the whole sequence to match, so leading or
	    // trailing spaces make it fail.
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

    // PESOS PARA VALIDAÇÃO DE CPF
    private static final int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    // PESOS PARA VALIDAÇÃO DE CNPJ
    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    // MÉTODO PARA CALCULAR O DIGITO
    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        // Weights are right-aligned: the last character gets the last weight and a shorter string
        // uses only the tail of the array. For "12" with the CPF weights, 1×3 + 2×2 = 7, and 11 −
        // 7 = 4.
        for (int indice = str.length() - 1, digito; indice >= 0; indice-- ) {
                // A non-digit character makes Integer.parseInt throw NumberFormatException, which
                // isValidCPF and isValidCNPJ do not catch.
                digito = Integer.parseInt(str.substring(indice, indice + 1));
                soma += digito * peso[peso.length - str.length() + indice];
        }
        // A remainder of 0 or 1 gives 11 or 10, which are not single digits, so both map to 0.
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    // MÉTODO PARA VALIDAR CPF
    public static boolean isValidCPF(String cpf) {
        // Needs exactly 11 characters with no dots or dashes. The first nine give the tenth digit
        // over weights 10 to 2, those ten give the eleventh over weights 11 to 2, and the input is
        // valid only when it equals the nine digits plus both computed digits.
        if ((cpf == null) || (cpf.length() != 11)) return false;
        Integer digito1 = calcularDigito(cpf.substring(0, 9), pesoCPF);
        Integer digito2 = calcularDigito(cpf.substring(0, 9) + digito1, pesoCPF);
        return cpf.equals(cpf.substring(0, 9) + digito1.toString() + digito2.toString());
    }

    // MÉTODO PARA VALIDAR CNPJ
    public static boolean isValidCNPJ(String cnpj) {
        // Same scheme for 14 characters: the twelve base digits take weights
        // 5,4,3,2,9,8,7,6,5,4,3,2 for the first check digit, and the resulting thirteen digits
        // take all thirteen weights for the second.
        if ((cnpj == null) || (cnpj.length() != 14)) return false;
        Integer digito1 = calcularDigito(cnpj.substring(0,12), pesoCNPJ);
        Integer digito2 = calcularDigito(cnpj.substring(0,12) + digito1, pesoCNPJ);
        return cnpj.equals(cnpj.substring(0,12) + digito1.toString() + digito2.toString());
    }


}
