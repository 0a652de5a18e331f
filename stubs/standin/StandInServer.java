/*
 * Stand-in for the app's SOAP backend, the ".asmx" web service at SystemUtils.NAMESPACE + "xpto1806.asmx"
 * (the real service cannot be had): small replacement written from its callers in this project. It runs
 * on the JDK HttpServer and keeps every table as Gson JsonObjects in memory, starting from
 * stubs/standin/seed.json and the images in stubs/standin/files/.
 * <ul>
 * <li>POST .../xpto1806.asmx: SOAP 1.1 call; the method is the body element (or the SOAPAction tail), the
 * arguments its child elements, in order. Values are decrypted when they are ciphertext. The reply is one
 * &lt;XResult&gt; text: encrypted for the invoke* helpers, plain for getAUX34V4/53/54/55.</li>
 * <li>POST .../xpto1806.asmx/SETDOCF2: multipart upload, the part with a filename is kept under that name.</li>
 * <li>GET .../files/NAME: the stored image or upload (getAUX25 gives ".../files", getAUX07 the logo URL).</li>
 * </ul>
 * Run: java -cp gson.jar:aes-everywhere-java.jar:classes standin.StandInServer [port] ; tests use start(0).
 */
package standin;

import com.github.mervick.aes_everywhere.Aes256;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    /** Passphrase of SystemUtils.encrypt/decrypt. */
    public static final String SENHA_CRIPTO = "YOUR_SECRET_KEY";
    public static final String DATA_NULA = "0001-01-01 00:00:00";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Methods called through serverCallWithParamArray / serverCallWithParam: reply not encrypted. */
    static final Set<String> SEM_CRIPTO = new HashSet<>(Arrays.asList("getAUX34V4", "getAUX53", "getAUX54", "getAUX55"));

    /** Field order of each entity = the client's constructor / toClass order (used for |&| rows and replies). */
    static final Map<String, String[]> CAMPOS = new LinkedHashMap<>();
    /** Keys of each table for upserts and deletes. */
    static final Map<String, String[]> CHAVES = new LinkedHashMap<>();
    static {
        String[] atv = {"CD_EMPRESA", "CD_ATIVIDADE", "CD_EMPRESA_AUDITOR", "CD_EMPRESA_AUDITADA", "CD_PESSOA_AUDITOR",
                "CD_PESSOA_AUDITADA", "DC_ATIVIDADE", "DC_NOME_AUDITADA", "DC_ENDERECO", "DC_BAIRRO", "DC_CIDADE", "DC_UF",
                "DC_TELEFONE", "DC_LATITUDE", "DC_LONGITUDE", "ID_STATUS", "ID_RUBRICA", "ID_CICLICA", "DT_INCLUSAO",
                "DT_DIRECIONADO", "DT_EXECUCAO", "DT_REJEICAO", "DC_OBSERVACAO", "DC_LATITUDE_VERIFICADA", "DC_LONGITUDE_VERIFICADA"};
        String[] ind = {"CD_EMPRESA", "CD_ATIVIDADE", "CD_CLASSE", "DC_CLASSE", "CD_CLASSE_ORDER", "CD_INDICADOR", "DC_INDICADOR",
                "DC_CONCEITO", "CD_INDICADOR_ORDER", "CD_ID_INDICADOR", "CD_ID_INDICADOR_ITEM", "ID_TIPO", "ID_STATUS",
                "VL_AUDITADO", "DC_OBSERVACAO", "ID_OBRIGATORIO"};
        campos("Atividade", atv, "CD_EMPRESA,CD_ATIVIDADE");
        campos("Modelo", atv, "CD_EMPRESA,CD_ATIVIDADE");
        campos("Atividade_Indicador", ind, "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR");
        campos("Modelo_Indicador", ind, "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR");
        campos("Atividade_Indicador_Id", "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR,CD_ID_INDICADOR,CD_ID_INDICADOR_ITEM,DC_ID_INDICADOR,VL_INDICADOR",
                "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR,CD_ID_INDICADOR,CD_ID_INDICADOR_ITEM");
        campos("Atividade_Ep", "CD_EMPRESA,CD_ATIVIDADE,CD_PROPERTY,VALUE_1,VALUE_2,VALUE_3,VALUE_4,VALUE_5", "CD_EMPRESA,CD_ATIVIDADE,CD_PROPERTY");
        campos("Atividade_Doc", "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_ITEM,CD_INDICADOR,DC_FILE,ID_TIPO", "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR,CD_ITEM,ID_TIPO");
        campos("Atividade_Indicador_Pendencia", "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,DC_CLASSE,CD_INDICADOR,DC_INDICADOR,DC_PENDENCIA,"
                + "CD_PESSOA_ACIONADA,DC_OBSERVACAO,DC_ACAO,ID_STATUS,DT_INCLUSAO,DT_CONCLUSAO,DT_ATUALIZACAO", "CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR");
        campos("Atividade_Indicador_Pendencia_Rel", "CD_EMPRESA,CD_ATIVIDADE,CD_ATIVIDADE_RELACIONADA,CD_CLASSE,CD_INDICADOR,DT_ATUALIZACAO",
                "CD_EMPRESA,CD_ATIVIDADE,CD_ATIVIDADE_RELACIONADA,CD_CLASSE,CD_INDICADOR");
        campos("Atividade_Pessoa", "CD_EMPRESA,CD_ATIVIDADE,CD_PESSOA,ID_TIPO_RELACAO", "CD_EMPRESA,CD_ATIVIDADE,CD_PESSOA");
        campos("Atividade_Pda", "CD_EMPRESA,CD_ATIVIDADE", "CD_EMPRESA,CD_ATIVIDADE");
        campos("Atividade_Acao", "CD_EMPRESA,CD_ATIVIDADE,UID_ACAO,UID_COMENTARIO,CD_CLASSE,CD_INDICADOR,CD_PESSOA,DC_ACAO,DC_OBSERVACAO,"
                + "CD_ACAO_ORDER,VL_PERCENTUAL,DT_INICIAL,DT_FINAL,DT_LIMITE,DT_ATUALIZACAO,ID_EXCLUIDO", "UID_ACAO");
        campos("Atividade_Indicador_Comentario", "CD_EMPRESA,CD_ATIVIDADE,UID_COMENTARIO,CD_CLASSE,CD_INDICADOR,CD_PESSOA,DC_COMENTARIO,"
                + "DT_ATUALIZACAO,ID_EXCLUIDO", "UID_COMENTARIO");
        campos("Atividade_Indicador_Comentario_Reacao", "CD_EMPRESA,CD_ATIVIDADE,UID_REACAO,UID_COMENTARIO,CD_CLASSE,CD_INDICADOR,CD_PESSOA,"
                + "ID_REACAO,DT_ATUALIZACAO,ID_EXCLUIDO", "UID_REACAO");
        campos("Atividade_Evento", "DT_INCLUSAO,CD_EMPRESA,CD_PESSOA_AUDITOR,CD_ATIVIDADE,ID_TIPO,ID_STATUS,CD_PESSOA_ATUALIZACAO", "");
        campos("Indicador_ID", "CD_EMPRESA,CD_ID_INDICADOR,CD_ID_INDICADOR_ITEM,CD_ID_INDICADOR_ORDER,DC_ID_INDICADOR,VL_INDICADOR",
                "CD_EMPRESA,CD_ID_INDICADOR,CD_ID_INDICADOR_ITEM");
        campos("Indicador_Doc", "CD_EMPRESA,CD_CLASSE,CD_INDICADOR,CD_ITEM,DC_FILE,ID_TIPO", "CD_EMPRESA,CD_CLASSE,CD_INDICADOR,CD_ITEM,ID_TIPO");
        campos("Usuario", "CD_EMPRESA,COD_USUARIO,NOME_USUARIO,SENHA_USUARIO,EMAIL,NIVEL_ACESSO,STATUS_ATIVO,NIVEL_1,NIVEL_2,NIVEL_3,SOBRENOME_USUARIO",
                "CD_EMPRESA,COD_USUARIO");
        campos("Pessoa_Device", "CD_EMPRESA,CD_PESSOA,DEVICE_TYPE,DEVICE_MODEL,DEVICE_OS_VERSION,DEVICE_TOKEN,APP_VERSION", "CD_EMPRESA,CD_PESSOA,DEVICE_TOKEN");
        campos("Pessoa_Processo", "CD_EMPRESA,CD_PESSOA,DC_NOME,DC_SOBRENOME,DC_NOME_COMPLETO,DC_EMAIL,DC_SENHA,ID_TIPO_FISCAL_PESSOA,DC_CPF_CNPJ,"
                + "DC_OBSERVACAO,CD_PESSOA_ATUALIZACAO,DT_ULTIMA_ATUALIZACAO,DC_ENDERECO,DC_NUMERO,DC_BAIRRO,DC_COMPLEMENTO,DC_CIDADE,DC_CEP,DC_UF,"
                + "DC_DDD_TELEFONE,DC_TELEFONE,DC_TELEFONE_FORMATADO,DC_LATITUDE,DC_LONGITUDE,DC_RG,ID_ISENTO_ICMS,DC_INSC_ESTADUAL,DC_INSC_MUNICIPAL,"
                + "DC_INSC_SUFRAMA,DC_DOMINIO_EMPRESA,DC_CAMINHO_IMG_SERVER,DC_URL_APP_WEB,DC_ARQUIVO_LOGOMARCA,DC_BANCO,DC_AGENCIA,DC_CONTA_CORRENTE,"
                + "CD_PERFIL,DC_PERFIL,DT_INICIAL,DT_FINAL", "CD_EMPRESA,CD_PESSOA");
        CHAVES.put("Empresa", new String[]{"CD_EMPRESA"});
        CHAVES.put("Cep", new String[]{"CEP"});
        CHAVES.put("Upload", new String[]{"DC_FILE"});
    }
    static void campos(String tabela, String campos, String chaves) { campos(tabela, campos.split(","), chaves); }
    static void campos(String tabela, String[] campos, String chaves) {
        CAMPOS.put(tabela, campos);
        CHAVES.put(tabela, chaves.isEmpty() ? new String[0] : chaves.split(","));
    }
    /** Atividade_Pda JSON lists and their tables (all 9 always sent). */
    static final String[][] LISTAS_PDA = {{"ATIVIDADE_INDICADORS", "Atividade_Indicador"}, {"ATIVIDADE_INDICADOR_IDS", "Atividade_Indicador_Id"},
            {"ATIVIDADE_EPS", "Atividade_Ep"}, {"ATIVIDADE_PESSOAS", "Atividade_Pessoa"},
            {"ATIVIDADE_INDICADOR_PENDENCIA_RELS", "Atividade_Indicador_Pendencia_Rel"},
            {"ATIVIDADE_INDICADOR_COMENTARIOS", "Atividade_Indicador_Comentario"},
            {"ATIVIDADE_INDICADOR_COMENTARIO_REACAOS", "Atividade_Indicador_Comentario_Reacao"},
            {"ATIVIDADE_ACAOS", "Atividade_Acao"}, {"ATIVIDADE_DOCS", "Atividade_Doc"}};
    static final List<String> INTERACAO = Arrays.asList("Atividade_Indicador_Comentario", "Atividade_Indicador_Comentario_Reacao", "Atividade_Acao");

    // ------------------------------------------------------------------ store

    /** All data of the stand-in; tests may read and change it (synchronize on it while the server runs). */
    public static class Store {
        public final Map<String, List<JsonObject>> tabelas = new TreeMap<>();
        public JsonObject config = new JsonObject();
        /** Stored files (seed images and uploads) by bare file name. */
        public final Map<String, byte[]> arquivos = new LinkedHashMap<>();
        /** Last numeric access code "e-mailed" per e-mail (lower case). */
        public final Map<String, String> codigos = new LinkedHashMap<>();
        /** Every "e-mail" sent, as "to: text". */
        public final List<String> emails = new ArrayList<>();

        public synchronized List<JsonObject> t(String tabela) { return tabelas.computeIfAbsent(tabela, k -> new ArrayList<>()); }
        /** Rows whose columns equal the given values (pairs column, value). */
        public synchronized List<JsonObject> find(String tabela, String... cv) {
            return t(tabela).stream().filter(r -> casa(r, cv)).collect(Collectors.toList());
        }
        public synchronized JsonObject first(String tabela, String... cv) {
            List<JsonObject> l = find(tabela, cv);
            return l.isEmpty() ? null : l.get(0);
        }
        public synchronized JsonObject usuario(String email) {
            return t("Usuario").stream().filter(u -> s(u, "EMAIL").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
        }
        /** Inserts the row, or replaces the row with the same keys (CHAVES), keeping its fields the new row lacks. */
        public synchronized JsonObject upsert(String tabela, JsonObject linha) {
            String[] k = CHAVES.getOrDefault(tabela, new String[0]);
            List<JsonObject> l = t(tabela);
            if (k.length > 0) {
                String[] cv = new String[k.length * 2];
                for (int i = 0; i < k.length; i++) { cv[2 * i] = k[i]; cv[2 * i + 1] = s(linha, k[i]); }
                for (JsonObject antiga : find(tabela, cv))
                    for (Map.Entry<String, JsonElement> e : antiga.entrySet()) if (!linha.has(e.getKey())) linha.add(e.getKey(), e.getValue());
                l.removeIf(r -> casa(r, cv));
            }
            l.add(linha);
            return linha;
        }
        public synchronized int delete(String tabela, String... cv) {
            int n = t(tabela).size();
            t(tabela).removeIf(r -> casa(r, cv));
            return n - t(tabela).size();
        }
        /** Next free number of a numeric column over the given tables. */
        public synchronized int proximo(String coluna, String... tabelasCol) {
            int max = 0;
            for (String tb : tabelasCol) for (JsonObject r : t(tb)) max = Math.max(max, num(s(r, coluna)));
            return max + 1;
        }
        /** Logs an Atividade_Evento (ID_TIPO I/U/D) read by getAUX62. */
        public synchronized void evento(JsonObject atv, String tipo, String pessoa) {
            JsonObject e = new JsonObject();
            e.addProperty("DT_INCLUSAO", agora());
            e.addProperty("CD_EMPRESA", s(atv, "CD_EMPRESA"));
            e.addProperty("CD_PESSOA_AUDITOR", s(atv, "CD_PESSOA_AUDITOR"));
            e.addProperty("CD_ATIVIDADE", s(atv, "CD_ATIVIDADE"));
            e.addProperty("ID_TIPO", tipo);
            e.addProperty("ID_STATUS", "A");
            e.addProperty("CD_PESSOA_ATUALIZACAO", pessoa);
            t("Atividade_Evento").add(e);
        }
        void enviarEmail(String para, String texto) {
            emails.add(para + ": " + texto);
            System.out.println("[stand-in e-mail] to " + para + ": " + texto);
        }
        static boolean casa(JsonObject r, String... cv) {
            for (int i = 0; i + 1 < cv.length; i += 2) if (!s(r, cv[i]).equals(cv[i + 1])) return false;
            return true;
        }
    }

    // ------------------------------------------------------------------ server

    final Store store = new Store();
    HttpServer http;
    ExecutorService pool;
    String base;

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in SOAP service at " + s.baseUrl() + "xpto1806.asmx  (NAMESPACE = " + s.baseUrl() + ")");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed from stubs/standin (or -Dstandin.dir). */
    public static StandInServer start(int port) throws IOException { return start(port, pastaSeed()); }

    public static StandInServer start(int port, Path pasta) throws IOException {
        StandInServer s = new StandInServer();
        s.carregar(pasta);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::atender);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/app/";
        return s;
    }

    /** Value for SystemUtils.NAMESPACE and SOAP_ACTION (URL = baseUrl() + "xpto1806.asmx"). */
    public String baseUrl() { return base; }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    static Path pastaSeed() {
        String p = System.getProperty("standin.dir");
        if (p != null) return Paths.get(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/standin/seed.json");
            if (f.exists()) return f.getParentFile().toPath();
        }
        return Paths.get("stubs/standin");
    }

    void carregar(Path pasta) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(pasta.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonObject()) store.config = (JsonObject) norm(e.getValue());
            else for (JsonElement r : e.getValue().getAsJsonArray()) store.t(e.getKey()).add(linha(r));
        }
        File[] fs = pasta.resolve("files").toFile().listFiles();
        if (fs != null) for (File f : fs) store.arquivos.put(f.getName(), Files.readAllBytes(f.toPath()));
    }

    void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] corpo = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET")) {
                byte[] f = store.arquivos.get(path.substring(path.lastIndexOf('/') + 1));
                if (!path.contains("/files/") || f == null) { responder(ex, 404, "text/plain", "not found".getBytes()); return; }
                responder(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
            } else if (path.toUpperCase(Locale.ROOT).endsWith("/SETDOCF2")) {
                String ns = base;
                String ret = upload(ex.getRequestHeaders().getFirst("Content-Type"), corpo, ex.getRequestURI().getQuery());
                responder(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"" + ns + "\">"
                        + cripto(ret) + "</string>").getBytes(StandardCharsets.UTF_8));
            } else {
                soap(ex, corpo);
            }
        } catch (IOException e) {
            ex.close();   // the client went away
        } catch (Exception e) {
            e.printStackTrace();
            responder(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    void soap(HttpExchange ex, byte[] corpo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(corpo)).getDocumentElement();
        Element body = filhos(env).stream().filter(n -> "Body".equals(n.getLocalName())).findFirst().orElse(null);
        Element chamada = body == null || filhos(body).isEmpty() ? null : filhos(body).get(0);
        String acao = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String metodo = chamada != null ? chamada.getLocalName() : acao.substring(acao.lastIndexOf('/') + 1);
        String ns = chamada != null && chamada.getNamespaceURI() != null ? chamada.getNamespaceURI() : base;
        List<String> v = new ArrayList<>();
        if (chamada != null) for (Element p : filhos(chamada)) v.add(decripto(p.getTextContent()));
        String resposta;
        try {
            synchronized (store) {
                resposta = chamar(metodo, v);
            }
        } catch (UnsupportedOperationException u) {
            String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(u.getMessage())
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            responder(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            resposta = GSON.toJson(sc(-1, "Erro no servidor: " + e));
        }
        String texto = SEM_CRIPTO.contains(metodo) ? resposta : cripto(resposta);
        String out = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + metodo + "Response xmlns=\"" + xml(ns) + "\"><" + metodo + "Result>" + xml(texto) + "</" + metodo + "Result></"
                + metodo + "Response></soap:Body></soap:Envelope>";
        responder(ex, 200, "text/xml; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    static List<Element> filhos(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    static void responder(HttpExchange ex, int status, String tipo, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Multipart (or raw body with ?filename=): keeps the file part under its bare name; replies "0" or an error text. */
    String upload(String tipo, byte[] corpo, String query) {
        String nome = null, descricao = "";
        byte[] dados = corpo;
        int ib = tipo == null ? -1 : tipo.indexOf("boundary=");
        if (ib >= 0) {
            String bnd = "--" + tipo.substring(ib + 9).replace("\"", "").split(";")[0].trim();
            String bruto = new String(corpo, StandardCharsets.ISO_8859_1);
            for (String parte : bruto.split(java.util.regex.Pattern.quote(bnd))) {
                int fim = parte.indexOf("\r\n\r\n");
                if (fim < 0) continue;
                String cab = parte.substring(0, fim);
                String conteudo = parte.substring(fim + 4);
                if (conteudo.endsWith("\r\n")) conteudo = conteudo.substring(0, conteudo.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(cab);
                if (m.find()) { nome = m.group(1); dados = conteudo.getBytes(StandardCharsets.ISO_8859_1); }
                else descricao += new String(conteudo.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        } else if (query != null && query.startsWith("filename=")) {
            nome = query.substring(9);
        }
        if (nome == null || dados.length == 0) return "-1";
        nome = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1);
        synchronized (store) {
            store.arquivos.put(nome, dados);
            JsonObject u = new JsonObject();
            u.addProperty("DC_FILE", nome);
            u.addProperty("DC_DESCRICAO", descricao.trim());
            u.addProperty("DT_INCLUSAO", agora());
            store.upsert("Upload", u);
        }
        return "0";
    }

    // ------------------------------------------------------------------ methods

    /** Answers one method; v = the request values in order (already decrypted). Returns the plain payload. */
    String chamar(String m, List<String> v) {
        String a0 = arg(v, 0);
        switch (m) {
            // ---- F5 scalars
            case "getAUX35": return s(store.config, "VERSAO_APP").isEmpty() ? "0" : s(store.config, "VERSAO_APP");
            case "getAUX63": return agora();
            case "getAUX25": return base + "files";
            case "getAUX07": {
                JsonObject emp = store.first("Empresa", "CD_EMPRESA", s(obj(a0), "CD_EMPRESA"));
                String logo = s(emp, "DC_ARQUIVO_LOGOMARCA");
                return logo.isEmpty() || !store.arquivos.containsKey(logo) ? "0" : base + "files/" + logo;
            }
            case "getAux100": return decripto(a0);
            case "getAUX61": return aux61(obj(a0));
            case "getAUX14": return cep(obj(a0));
            // ---- F6 users
            case "getAUX13": return usuarioOuVazio(store.usuario(s(obj(a0), "EMAIL")));
            case "getAUX36": {
                JsonObject u = obj(a0);
                JsonObject achado = store.first("Usuario", "CD_EMPRESA", s(u, "CD_EMPRESA"), "COD_USUARIO", s(u, "COD_USUARIO"));
                return achado == null ? "" : usuarioOuVazio(achado);
            }
            case "getAUX40": {
                JsonObject u = obj(a0), achado = store.usuario(s(u, "EMAIL"));
                boolean ok = achado != null && !s(u, "NIVEL_3").isEmpty() && s(achado, "NIVEL_3").equals(s(u, "NIVEL_3"));
                return usuarioOuVazio(ok ? achado : null);
            }
            case "getAUX41": case "getAUX04": return enviarCodigo(obj(a0), m.equals("getAUX04"));
            case "getAUX42": return novaSenha(obj(a0));
            case "setEproc": {
                JsonObject u = store.usuario(s(obj(a0), "EMAIL"));
                if (u == null) return "NAO_CADASTRADO";
                store.enviarEmail(s(u, "EMAIL"), "Sua senha de acesso: " + s(u, "SENHA_USUARIO"));
                return "OK";
            }
            case "getAUX05": return criarEmpresa(obj(a0), arg(v, 1));
            case "getAUX02": return pessoas(obj(a0), arg(v, 1));
            case "getAUX15": return pessoaApp(obj(a0));
            case "getAUX37": store.upsert("Pessoa_Device", linha(obj(a0))); return ok();
            // ---- F1 lists by filter
            case "getAUX01": return lista("Atividade", atividadesDe(obj(a0)));
            case "getAUX24": return lista("Indicador_Doc", store.find("Indicador_Doc", "CD_EMPRESA", s(obj(a0), "CD_EMPRESA")));
            case "getAUX06": return lista("Indicador_ID", store.find("Indicador_ID", "CD_EMPRESA", s(obj(a0), "CD_EMPRESA")));
            case "getAUX27": case "getAUX29": return lista("Atividade_Indicador_Pendencia", pendencias(obj(a0)));
            case "getAUX62": return lista("Atividade_Evento", eventos(obj(a0)));
            case "getAUX18": return lista("Modelo", store.t("Modelo").stream()
                    .filter(r -> s(r, "CD_EMPRESA").equals(a0) || s(r, "CD_EMPRESA").equals("1")).collect(Collectors.toList()));
            case "getAUX44V2": return pendenciasProcesso(obj(a0));
            case "getAUX56": return interacoes("Atividade_Indicador_Comentario", obj(arg(v, 1)));
            case "getAUX58": return interacoes("Atividade_Acao", obj(arg(v, 1)));
            // ---- F2 children of the activities sent
            case "getAUX08": return lista("Atividade_Indicador", filhos("Atividade_Indicador", atividadesEnviadas(a0)));
            case "getAUX26": return lista("Atividade_Indicador_Id", filhos("Atividade_Indicador_Id", atividadesEnviadas(a0)));
            // ---- F3 bundles
            case "getAUX34V4": return pacoteAtividade(obj(a0));
            case "getAUX34": return novasAtividades(obj(a0));
            case "getAUX43": return GSON.toJson(pda(novoPda(obj(a0), arg(v, 1), arg(v, 3))));
            case "getAUX52": {
                JsonObject p = obj(arg(v, 2));
                JsonArray r = new JsonArray();
                JsonObject a = store.first("Atividade", "CD_EMPRESA", s(p, "CD_EMPRESA"), "CD_ATIVIDADE", s(p, "DC_DIMEN_1"));
                if (a != null && ehPda(a)) r.add(pda(a));
                return GSON.toJson(r);
            }
            case "getAUX51": {
                // the app sends CD_PESSOA "0" from the plan list: then the plans of the user of param1
                JsonObject p = obj(arg(v, 1));
                if (s(p, "CD_PESSOA").isEmpty() || s(p, "CD_PESSOA").equals("0")) p.addProperty("CD_PESSOA", s(obj(a0), "COD_USUARIO"));
                return lista("Atividade", pdasDe(p));
            }
            // ---- F4 writes
            case "getAUX39": return criarAtividade(obj(a0), arg(v, 1), arg(v, 2), obj(arg(v, 3)));
            case "getAUX33": return encerrar(v);
            case "getAUX32V2": return rejeitar(arr(a0));
            case "SETIND1": return gravar("Atividade_Indicador", arr(a0));
            case "SETIND2B": return substituir("Atividade_Indicador_Id", arr(a0), arg(v, 1), arg(v, 2));
            case "SETDOC1B": return substituir("Atividade_Doc", arr(a0), arg(v, 1), arg(v, 2));
            case "getAUX38": return gravar("Atividade_Indicador_Pendencia", arr(arg(v, 1)));
            case "getAUX46": return gravarPda(obj(arg(v, 1)), num(arg(v, 2)), obj(a0));
            case "getAUX60": return apagarPda(arg(v, 1), arg(v, 2));
            case "getAUX53": gravar("Atividade_Acao", arr(arg(v, 1))); return "0";
            case "getAUX54": gravar("Atividade_Indicador_Comentario", arr(arg(v, 1))); return "0";
            case "getAUX55": gravar("Atividade_Indicador_Comentario_Reacao", arr(arg(v, 1))); return "0";
            // ---- dashboards
            case "getAggregated_Value": return GSON.toJson(agregado(obj(a0), false));
            case "getAggregated_Value_3D": return GSON.toJson(agregado(obj(a0), true));
            default: throw new UnsupportedOperationException("Método desconhecido: " + m);
        }
    }

    // ---- users (F6)

    String usuarioOuVazio(JsonObject u) {
        if (u != null) return GSON.toJson(saida("Usuario", u));
        JsonObject vazio = saida("Usuario", new JsonObject());
        for (String k : CAMPOS.get("Usuario")) vazio.addProperty(k, "0");
        vazio.addProperty("EMAIL", "");
        return GSON.toJson(vazio);
    }

    /** getAUX41 (access code for first access / guest) and getAUX04 (sign-up validation): Param_Arg[SC, code]. */
    String enviarCodigo(JsonObject p, boolean cadastroNovo) {
        String email = s(p, "DC_EMAIL").trim().toLowerCase(Locale.ROOT);
        JsonObject status;
        if (email.isEmpty() || !email.contains("@")) status = sc(1, "E-mail inválido.");
        else if (cadastroNovo && store.usuario(email) != null) status = sc(2, "Este e-mail já está cadastrado.");
        else if (!cadastroNovo && store.usuario(email) == null) status = sc(3, "Cadastro não encontrado.");
        else status = sc(0, "");
        String codigo = "0";
        if (s(status, "CODE").equals("0")) {
            codigo = String.valueOf(100000 + new Random().nextInt(900000));
            store.codigos.put(email, codigo);
            store.enviarEmail(email, "Código de acesso: " + codigo);
        }
        return GSON.toJson(args(GSON.toJson(status), codigo));
    }

    String novaSenha(JsonObject u) {
        JsonObject achado = store.first("Usuario", "CD_EMPRESA", s(u, "CD_EMPRESA"), "COD_USUARIO", s(u, "COD_USUARIO"));
        if (achado == null) achado = store.usuario(s(u, "EMAIL"));
        if (achado == null) return GSON.toJson(sc(1, "Usuário não encontrado."));
        if (!s(achado, "STATUS_ATIVO").equals("A")) return GSON.toJson(sc(2, "Usuário bloqueado."));
        if (s(u, "SENHA_USUARIO").isEmpty()) return GSON.toJson(sc(3, "Senha não informada."));
        achado.addProperty("SENHA_USUARIO", s(u, "SENHA_USUARIO"));
        JsonObject p = store.first("Pessoa_Processo", "CD_EMPRESA", s(achado, "CD_EMPRESA"), "CD_PESSOA", s(achado, "COD_USUARIO"));
        if (p != null) p.addProperty("DC_SENHA", s(u, "SENHA_USUARIO"));
        return ok();
    }

    /** getAUX05: new company, its first user (level 3) and person; Param_Arg[SC, Pessoa_Processo]. */
    String criarEmpresa(JsonObject p, String plano) {
        String email = s(p, "DC_EMAIL").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty() || s(p, "DC_SENHA").isEmpty()) return GSON.toJson(args(GSON.toJson(sc(1, "E-mail e senha são obrigatórios.")), "{}"));
        if (store.usuario(email) != null) return GSON.toJson(args(GSON.toJson(sc(2, "Este e-mail já está cadastrado.")), "{}"));
        String emp = String.valueOf(store.proximo("CD_EMPRESA", "Empresa", "Usuario"));
        String pessoa = novaPessoa();
        JsonObject e = new JsonObject();
        e.addProperty("CD_EMPRESA", emp);
        e.addProperty("DC_NOME", s(p, "DC_NOME_COMPLETO").isEmpty() ? s(p, "DC_NOME") : s(p, "DC_NOME_COMPLETO"));
        e.addProperty("DC_ARQUIVO_LOGOMARCA", "");
        e.addProperty("ID_PLANO", plano);
        store.upsert("Empresa", e);
        JsonObject np = linha(p);
        np.addProperty("CD_EMPRESA", emp);
        np.addProperty("CD_PESSOA", pessoa);
        np.addProperty("DC_EMAIL", email);
        np.addProperty("CD_PERFIL", "3");
        np.addProperty("CD_PESSOA_ATUALIZACAO", pessoa);
        np.addProperty("DT_ULTIMA_ATUALIZACAO", agora());
        store.upsert("Pessoa_Processo", np);
        JsonObject u = new JsonObject();
        String[] vals = {emp, pessoa, s(p, "DC_NOME"), s(p, "DC_SENHA"), email, "3", "A", "0", "0", "0", s(p, "DC_SOBRENOME")};
        for (int i = 0; i < vals.length; i++) u.addProperty(CAMPOS.get("Usuario")[i], vals[i]);
        store.upsert("Usuario", u);
        return GSON.toJson(args(ok(), GSON.toJson(saida("Pessoa_Processo", np))));
    }

    /** getAUX02: people of the company by profile (ARRAY_PERFIL, or the type), without passwords. */
    String pessoas(JsonObject p, String tipo) {
        String perfis = s(p, "ARRAY_PERFIL");
        if (perfis.isEmpty()) perfis = tipo.equals("TYPE_AUDITOR") ? "2,3,7" : tipo.equals("TYPE_AUDITADO") ? "5,6" : "";
        Set<String> ps = new HashSet<>(Arrays.asList(perfis.replace(" ", "").split(",")));
        boolean todos = perfis.isEmpty();
        int ini = num(s(p, "CD_PESSOA_INICIAL")), fim = num(s(p, "CD_PESSOA_FINAL"));
        String nome = s(p, "DC_NOME").toLowerCase(Locale.ROOT), email = s(p, "DC_EMAIL").toLowerCase(Locale.ROOT);
        JsonArray r = new JsonArray();
        for (JsonObject x : store.find("Pessoa_Processo", "CD_EMPRESA", s(p, "CD_EMPRESA"))) {
            int cd = num(s(x, "CD_PESSOA"));
            if (!todos && !ps.contains(s(x, "CD_PERFIL"))) continue;
            if ((ini > 0 && cd < ini) || (fim > 0 && cd > fim)) continue;
            if (!nome.isEmpty() && !s(x, "DC_NOME_COMPLETO").toLowerCase(Locale.ROOT).contains(nome) && !s(x, "DC_NOME").toLowerCase(Locale.ROOT).contains(nome)) continue;
            if (!email.isEmpty() && !s(x, "DC_EMAIL").equalsIgnoreCase(email)) continue;
            JsonObject c = saida("Pessoa_Processo", x);
            c.addProperty("DC_SENHA", "");
            r.add(c);
        }
        return GSON.toJson(r);
    }

    /** getAUX15 creates an audited person (profile 5). */
    String pessoaApp(JsonObject p) {
        if (s(p, "CD_EMPRESA").isEmpty() || s(p, "DC_NOME").isEmpty()) return GSON.toJson(sc(1, "Empresa e nome são obrigatórios."));
        JsonObject x = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (e.getValue().isJsonPrimitive()) x.add(e.getKey(), e.getValue());
        x.addProperty("CD_PESSOA", novaPessoa());
        x.addProperty("CD_PERFIL", "5");
        x.addProperty("DC_NOME_COMPLETO", (s(x, "DC_NOME") + " " + s(x, "DC_SOBRENOME")).trim());
        x.addProperty("DT_ULTIMA_ATUALIZACAO", agora());
        store.upsert("Pessoa_Processo", x);
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) r.add(e.getKey(), x.get(e.getKey()));
        r.addProperty("CD_PESSOA", s(x, "CD_PESSOA"));
        return GSON.toJson(r);
    }

    String novaPessoa() { return String.valueOf(Math.max(store.proximo("CD_PESSOA", "Pessoa_Processo"), store.proximo("COD_USUARIO", "Usuario"))); }

    String cep(JsonObject g) {
        String cep = s(g, "CEP").replaceAll("\\D", "");
        JsonObject c = store.t("Cep").stream().filter(r -> s(r, "CEP").replaceAll("\\D", "").equals(cep)).findFirst().orElse(null);
        if (cep.isEmpty() || c == null) return GSON.toJson(sc(1, "CEP não encontrado."));
        JsonObject r = g.deepCopy();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) r.add(e.getKey(), e.getValue());
        return GSON.toJson(r);
    }

    String aux61(JsonObject p) {
        List<String> datas = store.find("Atividade", "CD_EMPRESA", s(p, "CD_EMPRESA")).stream().filter(a -> !ehPda(a)).map(a -> data(s(a, "DT_INCLUSAO")))
                .filter(d -> !nula(d)).sorted().collect(Collectors.toList());
        JsonObject r = new JsonObject();
        r.addProperty("QT_ATV_IMPORTACAO_PERMITIDO", s(store.config, "QT_ATV_IMPORTACAO_PERMITIDO").isEmpty() ? "0" : s(store.config, "QT_ATV_IMPORTACAO_PERMITIDO"));
        r.addProperty("QT_ATV_TOTAL", String.valueOf(datas.size()));
        r.addProperty("DT_INICIAL", datas.isEmpty() ? DATA_NULA : datas.get(0));
        r.addProperty("DT_FINAL", datas.isEmpty() ? DATA_NULA : datas.get(datas.size() - 1));
        return GSON.toJson(r);
    }

    // ---- activities: reads (F1-F3)

    boolean ehPda(JsonObject a) { return store.first("Atividade_Pda", "CD_EMPRESA", s(a, "CD_EMPRESA"), "CD_ATIVIDADE", s(a, "CD_ATIVIDADE")) != null; }

    /** Audits (not plans) of the company for the auditor p.CD_PESSOA, filtered by TYPE (TYPE_ALL, TYPE_POR_DATA, TYPE_DASH_MES). */
    List<JsonObject> atividadesDe(JsonObject p) {
        String pessoa = s(p, "CD_PESSOA"), tipo = s(p, "TYPE");
        String ini = "", fim = "";
        if (tipo.equals("TYPE_POR_DATA")) { ini = data(s(p, "DT_INICIAL")); fim = s(p, "DT_FINAL").isEmpty() ? "" : fimDia(s(p, "DT_FINAL")); }
        if (tipo.equals("TYPE_DASH_MES") && !s(p, "NM_ANO_INI").isEmpty()) {
            ini = s(p, "NM_ANO_INI") + "-" + dois(s(p, "NM_MES_INI")) + "-00";
            if (!s(p, "NM_ANO_FIM").isEmpty()) fim = s(p, "NM_ANO_FIM") + "-" + dois(s(p, "NM_MES_FIM")) + "-99";
        }
        final String i0 = ini, f0 = fim;
        return store.find("Atividade", "CD_EMPRESA", s(p, "CD_EMPRESA")).stream()
                .filter(a -> pessoa.isEmpty() || pessoa.equals("0") || s(a, "CD_PESSOA_AUDITOR").equals(pessoa))
                .filter(a -> !ehPda(a))
                .filter(a -> i0.isEmpty() || data(s(a, "DT_INCLUSAO")).compareTo(i0) >= 0)
                .filter(a -> f0.isEmpty() || data(s(a, "DT_INCLUSAO")).compareTo(f0) <= 0)
                .collect(Collectors.toList());
    }

    List<JsonObject> atividadesEnviadas(String json) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(json)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> filhos(String tabela, Collection<JsonObject> atividades) {
        Set<String> ids = atividades.stream().map(a -> s(a, "CD_EMPRESA") + "/" + s(a, "CD_ATIVIDADE")).collect(Collectors.toSet());
        return store.t(tabela).stream().filter(r -> ids.contains(s(r, "CD_EMPRESA") + "/" + s(r, "CD_ATIVIDADE"))).collect(Collectors.toList());
    }

    static final String[] TABELAS_PACOTE = {"Atividade", "Atividade_Indicador", "Atividade_Indicador_Id", "Atividade_Ep", "Atividade_Doc"};

    /** getAUX34V4 (|&| rows, IDataIntegration arrays): Param_Arg[SC, 5 lists] of one activity. */
    String pacoteAtividade(JsonObject p) {
        JsonObject a = store.first("Atividade", "CD_EMPRESA", s(p, "CD_EMPRESA"), "CD_ATIVIDADE", s(p, "DC_DIMEN_1"));
        List<JsonObject> uma = a == null ? new ArrayList<>() : List.of(a);
        List<String> valores = new ArrayList<>();
        valores.add(ok());
        for (String tb : TABELAS_PACOTE) {
            List<JsonObject> rows = tb.equals("Atividade") ? uma : filhos(tb, uma);
            JsonArray l = new JsonArray();
            for (JsonObject r : rows) {
                JsonObject o = saida(tb, r);
                JsonObject d = new JsonObject();
                d.addProperty("VALUE", Arrays.stream(CAMPOS.get(tb)).map(k -> s(o, k)).collect(Collectors.joining("|&|")));
                l.add(d);
            }
            valores.add(GSON.toJson(l));
        }
        return GSON.toJson(args(valores.toArray(new String[0])));
    }

    /** getAUX34: the person's audits with CD_ATIVIDADE > DC_DIMEN_1, their questions and (DC_DIMEN_2 "2") domains and images. */
    String novasAtividades(JsonObject p) {
        int max = num(s(p, "DC_DIMEN_1"));
        JsonObject todos = p.deepCopy();
        todos.addProperty("TYPE", "TYPE_ALL");
        List<JsonObject> l = atividadesDe(todos).stream().filter(a -> num(s(a, "CD_ATIVIDADE")) > max).collect(Collectors.toList());
        List<String> valores = new ArrayList<>(Arrays.asList(ok(), lista("Atividade", l), lista("Atividade_Indicador", filhos("Atividade_Indicador", l))));
        if (s(p, "DC_DIMEN_2").equals("2")) {
            valores.add(lista("Indicador_ID", store.find("Indicador_ID", "CD_EMPRESA", s(p, "CD_EMPRESA"))));
            valores.add(lista("Indicador_Doc", store.find("Indicador_Doc", "CD_EMPRESA", s(p, "CD_EMPRESA"))));
        }
        return GSON.toJson(args(valores.toArray(new String[0])));
    }

    List<JsonObject> eventos(JsonObject p) {
        String ini = data(s(p, "DT_INICIAL")), fim = s(p, "DT_FINAL").isEmpty() ? "9999" : data(s(p, "DT_FINAL"));
        return store.find("Atividade_Evento", "CD_EMPRESA", s(p, "CD_EMPRESA"), "CD_PESSOA_AUDITOR", s(p, "CD_PESSOA")).stream()
                .filter(e -> data(s(e, "DT_INCLUSAO")).compareTo(ini) >= 0 && data(s(e, "DT_INCLUSAO")).compareTo(fim) <= 0)
                .collect(Collectors.toList());
    }

    /** Pending items the person must act on or whose audit is theirs, changed since DT_INICIAL. */
    List<JsonObject> pendencias(JsonObject p) {
        String pessoa = s(p, "CD_PESSOA"), ini = data(s(p, "DT_INICIAL"));
        return store.find("Atividade_Indicador_Pendencia", "CD_EMPRESA", s(p, "CD_EMPRESA")).stream().filter(r -> {
            JsonObject a = store.first("Atividade", "CD_EMPRESA", s(r, "CD_EMPRESA"), "CD_ATIVIDADE", s(r, "CD_ATIVIDADE"));
            return s(r, "CD_PESSOA_ACIONADA").equals(pessoa) || s(a, "CD_PESSOA_AUDITOR").equals(pessoa);
        }).filter(r -> ini.isEmpty() || data(s(r, "DT_ATUALIZACAO")).compareTo(ini) >= 0).collect(Collectors.toList());
    }

    static final String[] STATUS_PENDENCIA = {"Pendente", "Em Andamento", "Encerrada(precisa sincronizar)", "Encerrada e sincronizada",
            "Recusada pelo Auditor", "Recusada pelo Auditado"};

    /** getAUX44V2: pending items of the audits of person DC_DIMEN_2, checked when linked to plan DC_DIMEN_1. */
    String pendenciasProcesso(JsonObject p) {
        JsonArray r = new JsonArray();
        for (JsonObject x : store.find("Atividade_Indicador_Pendencia", "CD_EMPRESA", s(p, "CD_EMPRESA"))) {
            JsonObject a = store.first("Atividade", "CD_EMPRESA", s(x, "CD_EMPRESA"), "CD_ATIVIDADE", s(x, "CD_ATIVIDADE"));
            if (a == null || !s(a, "CD_PESSOA_AUDITADA").equals(s(p, "DC_DIMEN_2"))) continue;
            JsonObject o = saida("Atividade_Indicador_Pendencia", x);
            o.addProperty("DC_NOME_PESSOA_AUDITOR", nomePessoa(s(a, "CD_EMPRESA"), s(a, "CD_PESSOA_AUDITOR")));
            int st = num(s(x, "ID_STATUS"));
            o.addProperty("DC_STATUS", st >= 0 && st < STATUS_PENDENCIA.length ? STATUS_PENDENCIA[st] : "");
            boolean marcada = store.first("Atividade_Indicador_Pendencia_Rel", "CD_EMPRESA", s(x, "CD_EMPRESA"), "CD_ATIVIDADE", s(p, "DC_DIMEN_1"),
                    "CD_ATIVIDADE_RELACIONADA", s(x, "CD_ATIVIDADE"), "CD_CLASSE", s(x, "CD_CLASSE"), "CD_INDICADOR", s(x, "CD_INDICADOR")) != null;
            o.addProperty("ID_CHECKED", marcada ? "1" : "0");
            r.add(o);
        }
        return GSON.toJson(r);
    }

    String nomePessoa(String emp, String pessoa) {
        JsonObject x = store.first("Pessoa_Processo", "CD_EMPRESA", emp, "CD_PESSOA", pessoa);
        if (x != null) return s(x, "DC_NOME_COMPLETO").isEmpty() ? s(x, "DC_NOME") : s(x, "DC_NOME_COMPLETO");
        JsonObject u = store.first("Usuario", "CD_EMPRESA", emp, "COD_USUARIO", pessoa);
        return (s(u, "NOME_USUARIO") + " " + s(u, "SOBRENOME_USUARIO")).trim();
    }

    /** getAUX56/58: rows of one activity changed since DT_INICIAL. */
    String interacoes(String tabela, JsonObject p) {
        String ini = data(s(p, "DT_INICIAL"));
        return lista(tabela, store.find(tabela, "CD_EMPRESA", s(p, "CD_EMPRESA"), "CD_ATIVIDADE", s(p, "DC_DIMEN_1")).stream()
                .filter(r -> ini.isEmpty() || data(s(r, "DT_ATUALIZACAO")).compareTo(ini) >= 0).collect(Collectors.toList()));
    }

    // ---- plans (PDA)

    List<JsonObject> pdasDe(JsonObject p) {
        String pessoa = s(p, "CD_PESSOA"), id = s(p, "DC_DIMEN_1");
        return store.find("Atividade", "CD_EMPRESA", s(p, "CD_EMPRESA")).stream().filter(this::ehPda)
                .filter(a -> id.isEmpty() || id.equals("0") || s(a, "CD_ATIVIDADE").equals(id))
                .filter(a -> s(a, "CD_PESSOA_AUDITOR").equals(pessoa)
                        || store.first("Atividade_Pessoa", "CD_EMPRESA", s(a, "CD_EMPRESA"), "CD_ATIVIDADE", s(a, "CD_ATIVIDADE"), "CD_PESSOA", pessoa) != null)
                .collect(Collectors.toList());
    }

    /** Atividade_Pda JSON: the 25 Atividade fields plus all 9 lists. */
    JsonObject pda(JsonObject a) {
        JsonObject r = saida("Atividade", a);
        for (String[] l : LISTAS_PDA) r.add(l[0], JsonParser.parseString(lista(l[1], filhos(l[1], List.of(a)))));
        return r;
    }

    /** getAUX43: a new plan owned by the user, who is its moderator (relation "A", as the app reads it). */
    JsonObject novoPda(JsonObject u, String emp, String dono) {
        if (emp.isEmpty() || emp.equals("0")) emp = s(u, "CD_EMPRESA");
        JsonObject a = saida("Atividade", new JsonObject());
        a.addProperty("CD_EMPRESA", emp);
        a.addProperty("CD_ATIVIDADE", String.valueOf(store.proximo("CD_ATIVIDADE", "Atividade", "Modelo")));
        a.addProperty("CD_EMPRESA_AUDITOR", emp);
        a.addProperty("CD_EMPRESA_AUDITADA", emp);
        a.addProperty("CD_PESSOA_AUDITOR", s(u, "COD_USUARIO"));
        a.addProperty("CD_PESSOA_AUDITADA", "0");
        a.addProperty("DC_ATIVIDADE", "Plano de Ação");
        a.addProperty("ID_STATUS", "-1");   // "Em Edição" until the moderator shares it
        a.addProperty("ID_RUBRICA", "N");
        a.addProperty("ID_CICLICA", "N");
        a.addProperty("DT_INCLUSAO", agora());
        a.addProperty("DT_DIRECIONADO", agora());
        store.upsert("Atividade", a);
        store.upsert("Atividade_Pda", linha(GSON.toJson(Map.of("CD_EMPRESA", emp, "CD_ATIVIDADE", s(a, "CD_ATIVIDADE")))));
        store.upsert("Atividade_Pessoa", linha(GSON.toJson(Map.of("CD_EMPRESA", emp, "CD_ATIVIDADE", s(a, "CD_ATIVIDADE"),
                "CD_PESSOA", s(u, "COD_USUARIO"), "ID_TIPO_RELACAO", "A"))));
        return a;
    }

    /** getAUX46: scope 0 full / 1 initial (header + all lists), 2 interaction (comments, reactions, actions), 3 header only. */
    String gravarPda(JsonObject p, int escopo, JsonObject u) {
        String emp = s(p, "CD_EMPRESA"), id = s(p, "CD_ATIVIDADE");
        if (emp.isEmpty() || id.isEmpty()) return GSON.toJson(sc(1, "Plano sem CD_EMPRESA/CD_ATIVIDADE."));
        if (escopo == 0 || escopo == 1 || escopo == 3) {
            JsonObject a = new JsonObject();
            for (String k : CAMPOS.get("Atividade")) a.addProperty(k, s(p, k));
            a.addProperty("DT_ATUALIZACAO", agora());
            store.upsert("Atividade", a);
            store.upsert("Atividade_Pda", linha(GSON.toJson(Map.of("CD_EMPRESA", emp, "CD_ATIVIDADE", id))));
        }
        for (String[] l : LISTAS_PDA) {
            boolean interacao = INTERACAO.contains(l[1]);
            if (escopo == 3 || (escopo == 2 && !interacao) || !p.has(l[0]) || !p.get(l[0]).isJsonArray()) continue;
            if (!interacao) store.delete(l[1], "CD_EMPRESA", emp, "CD_ATIVIDADE", id);
            for (JsonElement e : p.getAsJsonArray(l[0])) {
                JsonObject r = linha(e);
                if (interacao || l[1].endsWith("_Rel")) r.addProperty("DT_ATUALIZACAO", agora());
                store.upsert(l[1], r);
            }
        }
        return ok();
    }

    String apagarPda(String emp, String id) {
        JsonObject a = store.first("Atividade", "CD_EMPRESA", emp, "CD_ATIVIDADE", id);
        if (a == null || !ehPda(a)) return GSON.toJson(sc(101, "Plano não encontrado."));
        for (String tb : new String[]{"Atividade", "Atividade_Pda", "Atividade_Indicador", "Atividade_Indicador_Id", "Atividade_Ep", "Atividade_Pessoa",
                "Atividade_Indicador_Pendencia_Rel", "Atividade_Indicador_Comentario", "Atividade_Indicador_Comentario_Reacao", "Atividade_Acao", "Atividade_Doc"})
            store.delete(tb, "CD_EMPRESA", emp, "CD_ATIVIDADE", id);
        return ok();
    }

    // ---- activities: writes (F4)

    /** getAUX39: new audit from a template, with a CD_ATIVIDADE above every existing one. */
    String criarAtividade(JsonObject a, String empModelo, String idModelo, JsonObject u) {
        JsonObject modelo = store.first("Modelo", "CD_EMPRESA", empModelo, "CD_ATIVIDADE", idModelo);
        if (modelo == null) return GSON.toJson(sc(1, "Modelo de auditoria não encontrado."));
        String emp = s(a, "CD_EMPRESA").isEmpty() || s(a, "CD_EMPRESA").equals("0") ? s(u, "CD_EMPRESA") : s(a, "CD_EMPRESA");
        String id = String.valueOf(store.proximo("CD_ATIVIDADE", "Atividade", "Modelo"));
        JsonObject n = saida("Atividade", a);
        for (String k : CAMPOS.get("Atividade")) if (s(n, k).isEmpty() && !s(modelo, k).isEmpty()) n.addProperty(k, s(modelo, k));
        n.addProperty("CD_EMPRESA", emp);
        n.addProperty("CD_ATIVIDADE", id);
        n.addProperty("ID_STATUS", "0");
        if (nula(s(n, "DT_INCLUSAO"))) n.addProperty("DT_INCLUSAO", agora());
        if (nula(s(n, "DT_DIRECIONADO"))) n.addProperty("DT_DIRECIONADO", agora());
        if (s(n, "CD_PESSOA_AUDITOR").isEmpty() || s(n, "CD_PESSOA_AUDITOR").equals("0")) n.addProperty("CD_PESSOA_AUDITOR", s(u, "COD_USUARIO"));
        n.addProperty("DT_ATUALIZACAO", agora());
        store.upsert("Atividade", n);
        for (JsonObject q : filhos("Modelo_Indicador", List.of(modelo))) {
            JsonObject c = q.deepCopy();
            c.addProperty("CD_EMPRESA", emp);
            c.addProperty("CD_ATIVIDADE", id);
            c.addProperty("ID_STATUS", "P");
            c.addProperty("VL_AUDITADO", "");
            c.addProperty("CD_ID_INDICADOR_ITEM", "0");
            c.addProperty("DC_OBSERVACAO", "");
            store.upsert("Atividade_Indicador", c);
        }
        store.evento(n, "I", s(u, "COD_USUARIO"));
        return GSON.toJson(sc(0, id));
    }

    /** 101 when the activity is not on the server, 103 when it is already closed (status 3 or rejected). */
    JsonObject conferir(JsonObject enviada) {
        JsonObject a = store.first("Atividade", "CD_EMPRESA", s(enviada, "CD_EMPRESA"), "CD_ATIVIDADE", s(enviada, "CD_ATIVIDADE"));
        if (a == null) return sc(101, "A Atividade não está mais no servidor.");
        if (num(s(a, "ID_STATUS")) >= 3) return sc(103, "A Atividade já foi encerrada no servidor.");
        return null;
    }

    /** getAUX33: close an audit; param1 [Atividade], param2..5 its questions, answer items, docs, pending items. */
    String encerrar(List<String> v) {
        JsonArray l = arr(arg(v, 0));
        if (l.size() == 0) return GSON.toJson(sc(1, "Nenhuma atividade enviada."));
        JsonObject enviada = linha(l.get(0));
        JsonObject erro = conferir(enviada);
        if (erro != null) return GSON.toJson(erro);
        JsonObject a = store.first("Atividade", "CD_EMPRESA", s(enviada, "CD_EMPRESA"), "CD_ATIVIDADE", s(enviada, "CD_ATIVIDADE"));
        for (String k : CAMPOS.get("Atividade")) if (enviada.has(k) && !k.equals("CD_PESSOA_AUDITOR")) a.add(k, enviada.get(k));
        a.addProperty("ID_STATUS", "3");
        if (nula(s(a, "DT_EXECUCAO"))) a.addProperty("DT_EXECUCAO", agora());
        a.addProperty("DT_ATUALIZACAO", agora());
        String[] tabelas = {"Atividade_Indicador", "Atividade_Indicador_Id", "Atividade_Doc", "Atividade_Indicador_Pendencia"};
        for (int i = 0; i < tabelas.length; i++) {
            store.delete(tabelas[i], "CD_EMPRESA", s(a, "CD_EMPRESA"), "CD_ATIVIDADE", s(a, "CD_ATIVIDADE"));
            for (JsonElement e : arr(arg(v, i + 1))) {
                JsonObject r = linha(e);
                if (i == 3) r.addProperty("DT_ATUALIZACAO", agora());
                store.upsert(tabelas[i], r);
            }
        }
        store.evento(a, "U", s(a, "CD_PESSOA_AUDITOR"));
        return ok();
    }

    /** getAUX32V2: reject an audit (ID_STATUS 4/5 with DT_REJEICAO, DC_OBSERVACAO). */
    String rejeitar(JsonArray l) {
        if (l.size() == 0) return GSON.toJson(sc(1, "Nenhuma atividade enviada."));
        JsonObject enviada = linha(l.get(0));
        JsonObject erro = conferir(enviada);
        if (erro != null) return GSON.toJson(erro);
        JsonObject a = store.first("Atividade", "CD_EMPRESA", s(enviada, "CD_EMPRESA"), "CD_ATIVIDADE", s(enviada, "CD_ATIVIDADE"));
        a.addProperty("ID_STATUS", s(enviada, "ID_STATUS").isEmpty() ? "4" : s(enviada, "ID_STATUS"));
        a.addProperty("DT_REJEICAO", nula(s(enviada, "DT_REJEICAO")) ? agora() : s(enviada, "DT_REJEICAO"));
        a.addProperty("DC_OBSERVACAO", s(enviada, "DC_OBSERVACAO"));
        a.addProperty("DT_ATUALIZACAO", agora());
        store.evento(a, "U", s(a, "CD_PESSOA_AUDITOR"));
        return ok();
    }

    /** Upserts each row by its keys, stamping DT_ATUALIZACAO where the entity has it. */
    String gravar(String tabela, JsonArray l) {
        for (JsonElement e : l) {
            JsonObject r = linha(e);
            if (Arrays.asList(CAMPOS.get(tabela)).contains("DT_ATUALIZACAO")) r.addProperty("DT_ATUALIZACAO", agora());
            store.upsert(tabela, r);
        }
        return ok();
    }

    /** Replaces all rows of one activity with the list sent. */
    String substituir(String tabela, JsonArray l, String emp, String id) {
        store.delete(tabela, "CD_EMPRESA", emp, "CD_ATIVIDADE", id);
        return gravar(tabela, l);
    }

    // ---- dashboards

    /** getAggregated_Value(_3D): computed from the stored audits the way the app's offline queries do. */
    JsonArray agregado(JsonObject p, boolean tresD) {
        String emp = s(p, "CD_EMPRESA"), tipo = s(p, "TYPE").replace("_TO_DEVICE", "");
        // whole months from the NM_ fields, as the app's offline queries take them (DT_ only when those are absent)
        String ini = s(p, "NM_ANO_INI").isEmpty() ? data(s(p, "DT_INICIAL")) : s(p, "NM_ANO_INI") + "-" + dois(s(p, "NM_MES_INI")) + "-00";
        String fim = s(p, "NM_ANO_FIM").isEmpty() ? fimDia(s(p, "DT_FINAL")) : s(p, "NM_ANO_FIM") + "-" + dois(s(p, "NM_MES_FIM")) + "-99";
        List<JsonObject> atv = store.find("Atividade", "CD_EMPRESA", emp).stream().filter(a -> !ehPda(a))
                .filter(a -> data(s(a, "DT_INCLUSAO")).compareTo(ini) >= 0 && data(s(a, "DT_INCLUSAO")).compareTo(fim) <= 0)
                .collect(Collectors.toList());
        List<JsonObject> fechadas = atv.stream().filter(a -> s(a, "ID_STATUS").equals("3")).collect(Collectors.toList());
        Map<String, String[]> linhas = new LinkedHashMap<>();   // label -> {value, alto, medio, baixo}
        switch (tipo) {
            case "EATV_TOPNOTA_DATA": {
                fechadas.sort(Comparator.comparing((JsonObject a) -> data(s(a, "DT_EXECUCAO"))).reversed());
                int n = 0;
                for (JsonObject a : fechadas) {
                    List<JsonObject> itens = itensDominio(List.of(a), null);
                    if (itens.isEmpty() || n++ >= 20) continue;
                    double soma = itens.stream().mapToDouble(i -> dbl(s(i, "VL_INDICADOR"))).sum();
                    linhas.put(s(a, "DC_NOME_AUDITADA") + (linhas.containsKey(s(a, "DC_NOME_AUDITADA")) ? " (" + s(a, "CD_ATIVIDADE") + ")" : ""),
                            new String[]{fmt(soma), "0", "0", "0"});
                }
                break;
            }
            case "EIND_DOMINIO_DATA": {
                String ind = s(p, "DC_DIMEN_1");
                Map<String, Integer> cont = new LinkedHashMap<>();
                for (JsonObject q : store.find("Atividade_Indicador", "CD_EMPRESA", emp, "CD_INDICADOR", ind))
                    if ("DLM".contains(s(q, "ID_TIPO")) && !s(q, "ID_TIPO").isEmpty())
                        for (JsonObject d : store.find("Indicador_ID", "CD_EMPRESA", emp, "CD_ID_INDICADOR", s(q, "CD_ID_INDICADOR")))
                            cont.putIfAbsent(s(d, "DC_ID_INDICADOR"), 0);
                for (JsonObject i : itensDominio(fechadas, ind)) cont.merge(s(i, "DC_ID_INDICADOR"), 1, Integer::sum);
                cont.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue() != 0 ? y.getValue() - x.getValue() : x.getKey().compareTo(y.getKey()))
                        .forEach(e -> linhas.put(e.getKey(), new String[]{String.valueOf(e.getValue()), "0", "0", "0"}));
                break;
            }
            case "EIPESSOA_DOMINIO_DATA": {
                Map<Long, Integer> dias = new TreeMap<>();
                for (JsonObject a : fechadas) {
                    long fimA = Math.max(dia(s(a, "DT_EXECUCAO")), dia(s(a, "DT_REJEICAO")));
                    dias.merge(fimA - dia(s(a, "DT_INCLUSAO")), 1, Integer::sum);
                }
                for (Map.Entry<Long, Integer> e : dias.entrySet())
                    linhas.put(e.getValue() + "  tarefas em " + e.getKey() + " dias.",
                            new String[]{fmt(Math.round(e.getValue() * 1000.0 / fechadas.size()) / 10.0), "0", "0", "0"});
                break;
            }
            case "EATV_PRENCHIDOSVPENDENTES_DATA": {
                Map<String, int[]> classes = new TreeMap<>();   // GROUP BY DC_CLASSE: rows in class order
                for (JsonObject q : filhos("Atividade_Indicador", fechadas)) {
                    if (!s(q, "ID_OBRIGATORIO").equals("S")) continue;
                    int[] c = classes.computeIfAbsent(s(q, "DC_CLASSE"), k -> new int[2]);
                    c[0]++;
                    if (!s(q, "ID_STATUS").equals("P")) c[1]++;
                }
                classes.forEach((k, c) -> linhas.put(k + ".( " + (c[0] - c[1]) + " Pendentes)",
                        new String[]{String.valueOf(c[1] * 100 / c[0]), String.valueOf(c[1]), String.valueOf(c[0] - c[1]), "0"}));
                break;
            }
            case "EATV_AUDITADA_DATA": case "EATV_AUDITOR_DATA": {
                Map<String, int[]> g = new TreeMap<>();   // GROUP BY name: rows in name order
                for (JsonObject a : atv) {
                    String k = tipo.equals("EATV_AUDITOR_DATA") ? nomePessoa(emp, s(a, "CD_PESSOA_AUDITOR")) : s(a, "DC_NOME_AUDITADA");
                    int[] c = g.computeIfAbsent(k, x -> new int[3]);
                    boolean rej = !nula(s(a, "DT_REJEICAO")), exe = !nula(s(a, "DT_EXECUCAO"));
                    if (rej) c[0]++;
                    if (!rej && !exe) c[1]++;
                    if (exe) c[2]++;
                }
                g.forEach((k, c) -> linhas.put(k, new String[]{String.valueOf(c[0] + c[1] + c[2]), String.valueOf(c[0]), String.valueOf(c[1]), String.valueOf(c[2])}));
                break;
            }
            default: break;
        }
        JsonArray r = new JsonArray();
        int id = 0;
        for (Map.Entry<String, String[]> e : linhas.entrySet()) {
            JsonObject o = new JsonObject();
            String[] vs = e.getValue();
            Object[][] cs = {{"CD_EMPRESA", emp}, {"ID", String.valueOf(++id)}, {"NM_ANO", s(p, "NM_ANO_INI")}, {"NM_MES", s(p, "NM_MES_INI")},
                    {"TYPE", s(p, "TYPE")}, {"LABEL", e.getKey()}, {"VALUE", vs[0]}, {"COLOR", ""}, {"HIGHLIGHT", ""}};
            for (Object[] c : cs) o.addProperty((String) c[0], (String) c[1]);
            if (tresD) {
                o.addProperty("ALTO", vs[1]);
                o.addProperty("MEDIO", vs[2]);
                o.addProperty("BAIXO", vs[3]);
                for (String k : new String[]{"ALTO_COLOR", "MEDIO_COLOR", "BAIXO_COLOR", "ALTO_HIGHLIGHT", "MEDIO_HIGHLIGHT", "BAIXO_HIGHLIGHT"}) o.addProperty(k, "");
            }
            r.add(o);
        }
        return r;
    }

    /** Chosen domain items (Atividade_Indicador_Id) of answered D/L/M questions of the activities (optionally one question). */
    List<JsonObject> itensDominio(List<JsonObject> atividades, String indicador) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject q : filhos("Atividade_Indicador", atividades)) {
            if (s(q, "ID_TIPO").isEmpty() || !"DLM".contains(s(q, "ID_TIPO")) || (indicador != null && !s(q, "CD_INDICADOR").equals(indicador))) continue;
            if (indicador != null && !s(q, "ID_STATUS").equals("C")) continue;
            r.addAll(store.find("Atividade_Indicador_Id", "CD_EMPRESA", s(q, "CD_EMPRESA"), "CD_ATIVIDADE", s(q, "CD_ATIVIDADE"),
                    "CD_CLASSE", s(q, "CD_CLASSE"), "CD_INDICADOR", s(q, "CD_INDICADOR")));
        }
        return r;
    }

    // ------------------------------------------------------------------ helpers

    static String arg(List<String> v, int i) { return i < v.size() ? v.get(i) : ""; }

    /** String value of a field ("" when absent or null). */
    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String v) {
        try { return (int) Double.parseDouble(v.trim()); } catch (Exception e) { return 0; }
    }

    static double dbl(String v) {
        try { return Double.parseDouble(v.trim().replace(',', '.')); } catch (Exception e) { return 0; }
    }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static String dois(String m) { return m.length() == 1 ? "0" + m : m; }

    /** Date text normalised for comparison ("T" to space). */
    static String data(String d) { return d.replace('T', ' ').trim(); }

    static String fimDia(String d) { d = data(d); return d.length() <= 10 ? d + " 23:59:59" : d; }

    static boolean nula(String d) { return d.isEmpty() || d.equals("null") || d.startsWith("0001-01-01") || d.startsWith("1900-01-01"); }

    /** Day number as the app's SQL takes it, CAST(JulianDay(d) AS INTEGER): Julian days begin at noon. */
    static long dia(String d) {
        if (nula(d)) return 0;
        try {
            java.time.LocalDateTime t = java.time.LocalDateTime.parse((data(d) + " 00:00:00").substring(0, 19).replace(' ', 'T'));
            return (long) Math.floor(t.toEpochSecond(java.time.ZoneOffset.UTC) / 86400.0 + 2440587.5);
        } catch (Exception e) { return 0; }
    }

    public static String agora() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String ok() { return GSON.toJson(sc(0, "")); }

    static JsonObject sc(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("CODE", code);
        o.addProperty("MESSAGE", msg);
        return o;
    }

    /** Param_Arg[] with the given PARAM_VALUEs. */
    static JsonArray args(String... valores) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < valores.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("PARAM_NAME", "param" + i);
            o.addProperty("PARAM_VALUE", valores[i]);
            a.add(o);
        }
        return a;
    }

    /** JSON array of the rows as the client reads them (its fields in its order, absent ones defaulted). */
    static String lista(String tabela, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(saida(tabela, r));
        return GSON.toJson(a);
    }

    static JsonObject saida(String tabela, JsonObject r) {
        String[] cs = CAMPOS.get(tabela);
        if (cs == null) return r.deepCopy();
        JsonObject o = new JsonObject();
        for (String k : cs) o.addProperty(k, s(r, k).isEmpty() && k.startsWith("DT_") ? DATA_NULA : s(r, k));
        return o;
    }

    /** Incoming JSON: keys trimmed (some client serialisers pad them), scalars as strings. */
    static JsonElement norm(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonPrimitive("");
        if (e.isJsonPrimitive()) return new JsonPrimitive(e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(norm(x));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey().trim(), norm(x.getValue()));
        return o;
    }

    static JsonObject obj(String json) {
        try {
            JsonElement e = norm(JsonParser.parseString(json));
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception x) { return new JsonObject(); }
    }

    static JsonArray arr(String json) {
        try {
            JsonElement e = norm(JsonParser.parseString(json));
            if (e.isJsonArray()) return e.getAsJsonArray();
            JsonArray a = new JsonArray();
            if (e.isJsonObject()) a.add(e);
            return a;
        } catch (Exception x) { return new JsonArray(); }
    }

    /** A stored row: normalised, scalar fields only. */
    static JsonObject linha(JsonElement e) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : norm(e).getAsJsonObject().entrySet()) if (x.getValue().isJsonPrimitive()) o.add(x.getKey(), x.getValue());
        return o;
    }

    static JsonObject linha(String json) { return linha(JsonParser.parseString(json)); }

    public static String cripto(String s) {
        try { return Aes256.encrypt(s, SENHA_CRIPTO).replaceAll("\\s", ""); } catch (Exception e) { return ""; }
    }

    /** Decrypts a value; a value that is not our ciphertext (plain transport) is kept as it is. */
    public static String decripto(String s) {
        if (s == null || s.isEmpty()) return "";
        try { return Aes256.decrypt(s.trim(), SENHA_CRIPTO); } catch (Exception e) { return s; }
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
