/*
 * Stands in for the app's REST backend (the service behind AppConfig's ".../app/api/v5/" base URL),
 * which cannot be reached here. It is a small working server on 127.0.0.1, built on okhttp3
 * MockWebServer with a Dispatcher, that serves the verbs, paths and headers the Retrofit interfaces
 * in br.gov.tordetra.cnhe.service declare. Its state lives in memory, loaded from seed.json beside
 * this file (or the file named by -Dcnhe.backend.seed): it checks credentials, issues HS256 JWTs
 * (claims nome, ni, expira_em) and answers 401 to tokens it did not issue or that were logged out,
 * and computes each answer, built with Gson from the JSON members the app reads, from the seed and
 * from what earlier calls changed. Errors carry {"mensagem": ...} and the codes the app branches on.
 * Logins from a blocked device (dispositivosBloqueados) answer dispositivoBloqueado and no token.
 * Point the app at it with -Dcnhe.api.base.url=<url printed by main>, or call startForApp().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackendStandIn {
    /** JVM property the app reads its API base URL from. */
    public static final String BASE_URL_PROPERTY = "cnhe.api.base.url";
    /** JVM property that may name another seed file. */
    public static final String SEED_PROPERTY = "cnhe.backend.seed";
    private static final String PREFIXO = "/app/api/v5/";
    private static final long VALIDADE_TOKEN = 12 * 60 * 60 * 1000L;
    private static final int MAX_TENTATIVAS = 3;

    static class Seed { String ufsHabilitadasCrlv = "todas"; List<Conta> contas = new ArrayList<>(); List<String> dispositivosBloqueados = new ArrayList<>(); }

    static class Conta {
        String cpf, senha, nome, email, codigoGovBr, verificacao = "";
        boolean cnhNaCarteira = true;
        JsonObject cnh;
        List<Veiculo> veiculos = new ArrayList<>();
        transient String dispositivo, chaveVio, celular;
        transient int etapa, tentativas;
    }

    static class Veiculo {
        String id, renavam, placa, marcaModelo, chassi, numeroSegurancaCrv, sequencialCrlv, exercicio;
        boolean naCarteira, listado = true;
        JsonObject detalhes = new JsonObject(), restricoes = new JsonObject();
        List<JsonObject> infracoes = new ArrayList<>();
        transient Conta dono;
    }

    static class Compartilhamento { String id, renavam, origem, destinatario, alias; int situacao = 1; }

    /** An answer other than 200: the status code and its {"mensagem": ...} body. */
    static class Falha extends RuntimeException {
        final int codigo;
        final JsonObject corpo;
        Falha(int codigo, String mensagem) { this(codigo, mensagem, new JsonObject()); }
        Falha(int codigo, String mensagem, JsonObject corpo) {
            super(mensagem);
            this.codigo = codigo;
            this.corpo = corpo;
            corpo.addProperty("mensagem", mensagem);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final byte[] chave = new byte[32];
    private final Map<String, String> sessoes = new HashMap<>();
    private final List<Compartilhamento> compartilhamentos = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private Seed seed;
    private int proximoCompartilhamento = 1;
    private String baseUrl;

    /** Loads the seed, starts listening on 127.0.0.1 at a free port and returns the base URL. */
    public String start() throws IOException {
        new SecureRandom().nextBytes(chave);
        seed = carregarSeed();
        for (Conta c : seed.contas) {
            for (Veiculo v : c.veiculos) v.dono = c;
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return atender(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort() + PREFIXO;
        return baseUrl;
    }

    public String getBaseUrl() { return baseUrl; }

    /** Blocks a device (its X-DEVICE id), as the support desk does: its logins answer dispositivoBloqueado. */
    public synchronized void bloquearDispositivo(String dispositivo) { seed.dispositivosBloqueados.add(dispositivo); }

    public void shutdown() throws IOException { server.shutdown(); }

    /** Starts a stand-in and points the app at it through the cnhe.api.base.url property. */
    public static BackendStandIn startForApp() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        System.setProperty(BASE_URL_PROPERTY, backend.start());
        return backend;
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        System.out.println(backend.start());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { backend.shutdown(); } catch (IOException ignored) { }
        }));
        Thread.currentThread().join();
    }

    private Seed carregarSeed() throws IOException {
        String nome = System.getProperty(SEED_PROPERTY);
        if (nome == null) {
            InputStream recurso = BackendStandIn.class.getResourceAsStream("seed.json");
            if (recurso != null) {
                try (Reader r = new InputStreamReader(recurso, StandardCharsets.UTF_8)) { return gson.fromJson(r, Seed.class); }
            }
            for (Path d = Paths.get("").toAbsolutePath(); d != null && nome == null; d = d.getParent()) {
                if (Files.exists(d.resolve("stubs/backend/seed.json"))) nome = d.resolve("stubs/backend/seed.json").toString();
            }
            if (nome == null) throw new IOException("stubs/backend/seed.json not found; set -D" + SEED_PROPERTY);
        }
        try (Reader r = Files.newBufferedReader(Paths.get(nome), StandardCharsets.UTF_8)) { return gson.fromJson(r, Seed.class); }
    }

    private synchronized MockResponse atender(RecordedRequest req) {
        int codigo = 200;
        JsonElement corpo;
        try {
            String caminho = req.getPath().split("\\?")[0];
            if (!caminho.startsWith(PREFIXO)) throw new Falha(404, "Recurso não encontrado.");
            List<String> s = new ArrayList<>();
            for (String p : caminho.substring(PREFIXO.length()).split("/")) {
                s.add(URLDecoder.decode(p.replace("+", "%2B"), "UTF-8"));
            }
            corpo = rotear(req.getMethod(), s, req);
        } catch (Falha f) {
            codigo = f.codigo;
            corpo = f.corpo;
        } catch (IOException | RuntimeException e) {
            codigo = 500;
            JsonObject o = new JsonObject();
            o.addProperty("mensagem", "Erro interno: " + e);
            corpo = o;
        }
        return new MockResponse().setResponseCode(codigo)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(corpo));
    }

    private static boolean casa(List<String> s, String padrao) {
        String[] p = padrao.split("/");
        if (p.length != s.size()) return false;
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(s.get(i))) return false;
        }
        return true;
    }

    private JsonElement rotear(String m, List<String> s, RecordedRequest req) throws IOException {
        boolean get = m.equals("GET"), post = m.equals("POST"), delete = m.equals("DELETE");
        if (post && casa(s, "usuario/login")) return autorizar(loginCpf(corpo(req)), req);
        if (post && casa(s, "usuario/login-gov")) return autorizar(loginGovBr(corpo(req)), req);
        if (get && casa(s, "usuario/senha/*")) return recuperarSenha(s.get(2));
        if (post && casa(s, "usuario/portal")) return cadastrar(corpo(req));
        if (get && casa(s, "usuario/*/status")) return status(s.get(1), req);
        if (post && casa(s, "usuario/*/logout")) return logout(s.get(1), req);

        Conta c = sessao(req);
        if (s.get(0).equals("usuario") && s.size() > 1 && !s.get(1).equals(c.cpf)) {
            throw new Falha(403, "Acesso não permitido aos dados de outro CPF.");
        }
        if (get && casa(s, "crlv/ufs")) return mensagem(seed.ufsHabilitadasCrlv);
        if (post && casa(s, "usuario/*/documentos")) return documentos(c);
        if (get && casa(s, "usuario/*/documentos/cnh")) return obterCnh(c);
        if (delete && casa(s, "usuario/*/documentos/cnh")) return removerCnh(c);
        if (get && casa(s, "usuario/*/documentos/crlv/*/*")) return obterCrlv(c, s.get(4), s.get(5), null);
        if (get && casa(s, "usuario/*/documentos/crlv/*/placa/*")) return obterCrlv(c, s.get(4), null, s.get(6));
        if (delete && casa(s, "usuario/*/documentos/crlv/*")) return removerCrlv(c, s.get(4));
        if (get && casa(s, "usuario/*/veiculos")) return veiculos(c);
        if (get && casa(s, "usuario/*/veiculos/placa/*/renavam/*/infracoes")) return infracoesVeiculo(c, s.get(4), s.get(6));
        if (get && casa(s, "usuario/*/infracoes")) return infracoesCondutor(c);
        if (get && casa(s, "usuario/*/habilitacoes")) return habilitacoes(c);
        if (get && casa(s, "usuario/*/habilitacao/registro/*/formulario/*")) return detalharHabilitacao(c, s.get(4), s.get(6));
        if (post && casa(s, "usuario/*/documentos/cnh/validacao/*/*")) return validarNumerosCnh(c, s.get(5), s.get(6));
        if (post && casa(s, "cep")) return validarCep(c, corpo(req));
        if (post && casa(s, "vio")) return vio(c, req.getBody().readByteArray());
        if (post && casa(s, "datavalid")) return datavalid(c, corpo(req));
        if (post && casa(s, "usuario/*/documentos/cnh/habilitar")) return habilitarCnh(c, corpo(req));
        if (post && casa(s, "crlv/compartilhamento")) return compartilhar(c, corpo(req));
        if (get && casa(s, "crlv/compartilhamentos/renavam/*")) return listarCompartilhamentos(c, s.get(3));
        if (m.equals("PUT") && casa(s, "crlv/compartilhamento/*")) return alterarAlias(c, s.get(2), corpo(req));
        if (delete && casa(s, "crlv/compartilhamento/*")) return removerCompartilhamento(c, s.get(2));
        if (get && casa(s, "crlv/compartilhamento/*/aceitar")) return aceitar(c, s.get(2));
        if (post && casa(s, "crlv/compartilhamento/*/recusar")) return mudarSituacao(c, s.get(2), 3, 1);
        if (post && casa(s, "crlv/compartilhamento/*/devolver")) return mudarSituacao(c, s.get(2), 4, 1, 2);
        throw new Falha(404, "Recurso não encontrado.");
    }

    // ---- account and session ----

    private Conta loginCpf(JsonObject b) {
        Conta c = conta(digitos(texto(b, "ni")));
        if (c == null || !c.senha.equals(texto(b, "senha"))) throw new Falha(400, "CPF ou senha inválidos.");
        return c;
    }

    private Conta loginGovBr(JsonObject b) {
        String code = texto(b, "code");
        // Unlike an OAuth authorization code, which is single-use and is redeemed with the
        // identity provider, this code is only compared with each account's fixed codigoGovBr and
        // is never consumed, so the same code signs in any number of times.
        for (Conta c : seed.contas) {
            if (code.equals(c.codigoGovBr)) return c;
        }
        throw new Falha(400, "Não foi possível entrar com o gov.br: código de autorização inválido.");
    }

    private JsonObject autorizar(Conta c, RecordedRequest req) {
        if (seed.dispositivosBloqueados.contains(req.getHeader("X-DEVICE"))) {
            JsonObject o = new JsonObject();
            o.addProperty("dispositivoAtivado", false);
            o.addProperty("dispositivoBloqueado", true);
            return o;
        }
        c.dispositivo = req.getHeader("X-DEVICE");
        String token = Jwts.builder().setId(UUID.randomUUID().toString()).claim("nome", c.nome).claim("ni", c.cpf)
                .claim("expira_em", System.currentTimeMillis() + VALIDADE_TOKEN)
                .signWith(SignatureAlgorithm.HS256, chave).compact();
        sessoes.put(token, c.cpf);
        JsonObject o = new JsonObject();
        o.addProperty("dispositivoAtivado", true);
        o.addProperty("dispositivoBloqueado", false);
        o.addProperty("token", token);
        return o;
    }

    private Conta sessao(RecordedRequest req) {
        String token = req.getHeader("Authorization");
        String cpf = token == null ? null : sessoes.get(token);
        if (cpf == null) throw new Falha(401, "Sua sessão foi encerrada. Entre novamente.");
        try {
            Claims claims = Jwts.parser().setSigningKey(chave).parseClaimsJws(token).getBody();
            if (((Number) claims.get("expira_em")).longValue() < System.currentTimeMillis()) throw new JwtException("expirado");
        } catch (JwtException e) {
            sessoes.remove(token);
            throw new Falha(401, "Sua sessão expirou. Entre novamente.");
        }
        return conta(cpf);
    }

    private JsonObject logout(String ni, RecordedRequest req) {
        String token = req.getHeader("Authorization");
        String cpf = token == null ? null : sessoes.get(token);
        if (cpf != null && !cpf.equals(ni)) throw new Falha(403, "Acesso não permitido aos dados de outro CPF.");
        sessoes.remove(token);
        return mensagem("Sessão encerrada.");
    }

    private JsonObject recuperarSenha(String email) {
        String e = email.trim();
        if (!e.matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+")) throw new Falha(400, "Informe um endereço de e-mail válido.");
        for (Conta c : seed.contas) {
            if (e.equalsIgnoreCase(c.email)) {
                return mensagem("Enviamos para " + e.charAt(0) + "***" + e.substring(e.indexOf('@'))
                        + " as instruções para criar uma nova senha.");
            }
        }
        throw new Falha(404, "Não há cadastro com o e-mail informado.");
    }

    private JsonObject cadastrar(JsonObject b) {
        String cpf = digitos(texto(b, "cpf")), nome = texto(b, "nome").trim(), email = texto(b, "email").trim();
        JsonArray erros = new JsonArray();
        if (!cpfValido(cpf)) erro(erros, "cpf", "CPF inválido.");
        else if (conta(cpf) != null) erro(erros, "cpf", "Já existe cadastro para este CPF.");
        if (nome.split("\\s+").length < 2) erro(erros, "nome", "Informe o nome completo.");
        if (!email.matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+")) erro(erros, "email", "Informe um endereço de e-mail válido.");
        else if (seed.contas.stream().anyMatch(c -> email.equalsIgnoreCase(c.email))) erro(erros, "email", "E-mail já utilizado em outro cadastro.");
        if (texto(b, "senha").length() < 6) erro(erros, "senha", "A senha deve possuir no mínimo seis caracteres.");
        Date nascimento = data("ddMMyyyy", texto(b, "nascimento"));
        if (nascimento == null || nascimento.after(new Date())) erro(erros, "nascimento", "Informe uma data de nascimento válida.");
        if (erros.size() > 0) {
            JsonObject corpo = new JsonObject();
            corpo.add("errosValidacao", erros);
            throw new Falha(422, "Não foi possível concluir o cadastro:", corpo);
        }
        Conta c = new Conta();
        c.cpf = cpf;
        c.nome = nome.toUpperCase();
        c.email = email;
        c.senha = texto(b, "senha");
        c.cnhNaCarteira = false;
        seed.contas.add(c);
        return mensagem("Cadastro realizado com sucesso. Entre com seu CPF e senha.");
    }

    private JsonObject status(String ni, RecordedRequest req) {
        Conta c = conta(digitos(ni));
        JsonObject o = new JsonObject();
        o.addProperty("cadastradoPortal", c != null);
        o.addProperty("ativoPortal", c != null);
        o.addProperty("linkAtivacaoExpirado", false);
        o.addProperty("habilitadoOutroDispositivo", c != null && c.dispositivo != null && !c.dispositivo.equals(req.getHeader("X-DEVICE")));
        if (c == null) o.addProperty("mensagem", "CPF não cadastrado.");
        return o;
    }

    // ---- documents list, CNH and CRLV ----

    private JsonObject documentos(Conta c) {
        JsonObject d = new JsonObject();
        if (c.cnh != null && c.cnhNaCarteira) {
            JsonObject r = new JsonObject();
            r.addProperty("numeroFormulario", atual(c).get("numeroFormularioCNH").getAsString());
            r.addProperty("exibir", "S");
            r.addProperty("tarja", tarja(c));
            r.addProperty("mensagemTarjaCnh", mensagemTarja(c));
            r.addProperty("mensagemTarjaQrCode", mensagemTarja(c));
            d.add("resumoCnh", r);
        }
        JsonArray proprios = new JsonArray(), terceiros = new JsonArray();
        for (Veiculo v : c.veiculos) {
            if (!v.naCarteira) continue;
            JsonObject o = itemCrlv(v);
            o.addProperty("numeroSegurancaCrv", v.numeroSegurancaCrv);
            JsonArray lista = new JsonArray();
            for (Compartilhamento s : compartilhamentos) {
                if (s.origem.equals(c.cpf) && s.renavam.equals(v.renavam)) lista.add(itemCompartilhamento(s));
            }
            o.add("compartilhamentos", lista);
            proprios.add(o);
        }
        for (Compartilhamento s : compartilhamentos) {
            if (s.destinatario.equals(c.cpf) && (s.situacao == 1 || s.situacao == 2)) {
                JsonObject o = itemCrlv(veiculo(s.renavam));
                o.addProperty("idCompartilhamento", s.id);
                o.addProperty("situacao", s.situacao);
                terceiros.add(o);
            }
        }
        d.add("listaCrlv", proprios);
        d.add("listaCrlvTerceiros", terceiros);
        return d;
    }

    private JsonObject obterCnh(Conta c) {
        if (c.cnh == null) throw new Falha(404, "Não foi encontrada CNH para o seu CPF.");
        switch (c.verificacao) {
            case "excedida": throw new Falha(412, "Número de tentativas de validação excedido. Procure o Detran.");
            case "biometria": throw new Falha(441, "Para obter a CNH Digital é preciso validar sua identidade.");
            case "cnh": throw new Falha(442, "Complete seu cadastro com os números da sua CNH.");
            default: c.cnhNaCarteira = true;
                return cnhDigital(c);
        }
    }

    private JsonObject cnhDigital(Conta c) {
        JsonObject cnh = c.cnh, atual = atual(c), dados = new JsonObject();
        dados.addProperty("nomeCondutor", c.nome);
        dados.addProperty("cpf", c.cpf);
        copiar(cnh, dados, "numeroRegistro", "documentoIdentidade", "dataPrimeiraHabilitacao", "nomePai", "nomeMae", "dataNascimento", "acc");
        dados.addProperty("numeroFormularioCnh", atual.get("numeroFormularioCNH").getAsString());
        dados.addProperty("categoria", texto(atual, "categoria"));
        dados.addProperty("dataValidade", texto(atual, "validade"));
        dados.addProperty("permissao", "S".equals(texto(atual, "permissionario")) ? "PERMISSÃO" : "");
        dados.addProperty("indExibe", "S");
        dados.addProperty("indTarja", tarja(c));
        dados.addProperty("mensagemTarjaCnh", mensagemTarja(c));
        dados.addProperty("mensagemTarjaQrCode", mensagemTarja(c));
        byte[] pdf = Artefacts.pdf("CARTEIRA NACIONAL DE HABILITACAO - DIGITAL", Arrays.asList(
                "NOME: " + c.nome, "CPF: " + c.cpf, "REGISTRO: " + texto(cnh, "numeroRegistro"),
                "FORMULARIO: " + texto(atual, "numeroFormularioCNH"), "CATEGORIA: " + texto(atual, "categoria"),
                "VALIDADE: " + texto(atual, "validade"), "1a HABILITACAO: " + texto(cnh, "dataPrimeiraHabilitacao"),
                "DATA DE NASCIMENTO: " + texto(cnh, "dataNascimento"), "DOC. IDENTIDADE: " + texto(cnh, "documentoIdentidade"),
                "FILIACAO: " + texto(cnh, "nomePai") + " / " + texto(cnh, "nomeMae"), "SITUACAO: " + mensagemTarja(c)));
        JsonObject o = new JsonObject();
        o.add("dadosCnh", dados);
        o.add("retratoCondutor", imagem(Artefacts.imagem("retrato" + c.cpf, 300, 400)));
        o.add("assinaturaCondutor", imagem(Artefacts.imagem("assinatura" + c.cpf, 400, 120)));
        o.add("cnhFrente", imagem(Artefacts.imagem("frente" + c.cpf, 640, 440)));
        o.add("cnhVerso", imagem(Artefacts.imagem("verso" + c.cpf, 640, 440)));
        o.add("qrCode", imagem(Artefacts.qrCode(qrCodeCnh(c))));
        o.addProperty("pdf", Artefacts.base64(pdf));
        o.addProperty("p7s", Artefacts.p7s(pdf));
        return o;
    }

    /** The text of the CNH's QR code; the /vio check expects these bytes from the printed licence. */
    static String qrCodeCnh(Conta c) {
        JsonObject atual = atual(c);
        return String.join("|", "CNH", texto(c.cnh, "numeroRegistro"), texto(atual, "numeroFormularioCNH"), c.cpf,
                c.nome, texto(c.cnh, "dataNascimento"), texto(atual, "categoria"), texto(atual, "validade"));
    }

    private JsonObject removerCnh(Conta c) {
        if (c.cnh == null || !c.cnhNaCarteira) throw new Falha(404, "A CNH Digital não está na sua carteira.");
        c.cnhNaCarteira = false;
        return mensagem("CNH Digital removida da carteira.");
    }

    private JsonObject obterCrlv(Conta c, String renavam, String crv, String placa) {
        Veiculo v = proprio(c, renavam);
        if (crv != null && !mesmoNumero(crv, v.numeroSegurancaCrv)) throw new Falha(400, "O número de segurança do CRV não confere.");
        if (placa != null && !placa.replace("-", "").equalsIgnoreCase(v.placa)) throw new Falha(400, "A placa não confere com o Renavam informado.");
        v.naCarteira = true;
        return crlv(v);
    }

    private JsonObject crlv(Veiculo v) {
        JsonObject dados = new JsonObject();
        dados.addProperty("identificacaoUnicaVeiculo", v.id);
        dados.addProperty("numeroRenavam", v.renavam);
        dados.addProperty("placa", v.placa);
        dados.addProperty("marcaModelo", v.marcaModelo);
        dados.addProperty("numeroSequencialCrlv", v.sequencialCrlv);
        dados.addProperty("exercicio", v.exercicio);
        dados.add("restricoesIndicadores", restricoes(v));
        List<String> linhas = new ArrayList<>(Arrays.asList("RENAVAM: " + v.renavam, "PLACA: " + v.placa,
                "MARCA/MODELO: " + v.marcaModelo, "CHASSI: " + v.chassi, "EXERCICIO: " + v.exercicio,
                "SEQUENCIAL: " + v.sequencialCrlv, "PROPRIETARIO: " + v.dono.nome + " - CPF " + v.dono.cpf));
        for (Map.Entry<String, JsonElement> e : v.detalhes.entrySet()) linhas.add(e.getKey().toUpperCase() + ": " + e.getValue().getAsString());
        byte[] pdf = Artefacts.pdf("CERTIFICADO DE REGISTRO E LICENCIAMENTO DE VEICULO - DIGITAL", linhas);
        JsonObject o = new JsonObject();
        o.addProperty("imgCrlv", Artefacts.imagem("crlv" + v.id, 640, 900));
        o.addProperty("imgDpvat", Artefacts.imagem("dpvat" + v.id, 640, 400));
        o.addProperty("imgIpva", Artefacts.imagem("ipva" + v.id, 640, 400));
        o.addProperty("crlvQrCode", Artefacts.qrCode(String.join("|", "CRLV", v.renavam, v.placa, v.chassi, v.exercicio, v.sequencialCrlv, v.dono.cpf)));
        o.addProperty("pdfCrlv", Artefacts.base64(pdf));
        o.addProperty("p7sCrlv", Artefacts.p7s(pdf));
        o.add("dadosCrlv", dados);
        return o;
    }

    private JsonObject removerCrlv(Conta c, String renavam) {
        Veiculo v = proprio(c, renavam);
        if (!v.naCarteira) throw new Falha(404, "O CRLV Digital deste veículo não está na sua carteira.");
        v.naCarteira = false;
        return mensagem("CRLV Digital removido da carteira.");
    }

    private JsonArray veiculos(Conta c) {
        JsonArray lista = new JsonArray();
        for (Veiculo v : c.veiculos) {
            if (!v.listado) continue;
            JsonObject o = v.detalhes.deepCopy();
            o.addProperty("codigoRenavam", v.renavam);
            o.addProperty("placa", v.placa);
            o.addProperty("marcaModelo", v.marcaModelo);
            o.addProperty("numeroIdentificacaoProprietario", c.cpf);
            o.addProperty("nomeProprietario", c.nome);
            o.add("restricoesIndicadores", restricoes(v));
            lista.add(o);
        }
        if (lista.size() == 0) {
            throw new Falha(412, "Não foi possível listar veículos em seu nome. Informe o Renavam e o número de segurança do CRV.");
        }
        return lista;
    }

    private JsonObject infracoesVeiculo(Conta c, String placa, String renavam) {
        Veiculo v = veiculo(renavam);
        boolean acesso = v != null && (v.dono == c || compartilhamentos.stream().anyMatch(s ->
                s.renavam.equals(v.renavam) && s.destinatario.equals(c.cpf) && s.situacao == 2));
        if (!acesso || !placa.replace("-", "").equalsIgnoreCase(v.placa)) throw new Falha(404, "Veículo não encontrado.");
        JsonArray multas = new JsonArray();
        for (JsonObject i : v.infracoes) multas.add(infracao(v, i));
        return multas(multas);
    }

    private JsonObject infracoesCondutor(Conta c) {
        JsonArray multas = new JsonArray();
        for (Conta dono : seed.contas) {
            for (Veiculo v : dono.veiculos) {
                for (JsonObject i : v.infracoes) {
                    if (c.cpf.equals(texto(i, "condutor"))) multas.add(infracao(v, i));
                }
            }
        }
        return multas(multas);
    }

    // ---- CNH history ----

    private JsonObject habilitacoes(Conta c) {
        if (c.cnh == null) throw new Falha(404, "Não foi encontrada CNH para o seu CPF.");
        JsonArray lista = new JsonArray();
        String atual = atual(c).get("numeroFormularioCNH").getAsString();
        for (JsonElement e : c.cnh.getAsJsonArray("historico")) {
            JsonObject h = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("ultimaCnh", atual.equals(texto(h, "numeroFormularioCNH")));
            copiar(h, o, "dataEmissao", "numeroFormularioCNH");
            lista.add(o);
        }
        JsonArray recentesPrimeiro = new JsonArray();
        for (int i = lista.size() - 1; i >= 0; i--) recentesPrimeiro.add(lista.get(i));
        JsonObject o = new JsonObject();
        o.add("historicoCnh", recentesPrimeiro);
        return o;
    }

    private JsonObject detalharHabilitacao(Conta c, String registro, String formulario) {
        JsonObject cnh = c.cnh, h = null;
        if (cnh != null && mesmoNumero(registro, texto(cnh, "numeroRegistro"))) {
            for (JsonElement e : cnh.getAsJsonArray("historico")) {
                if (formulario.equals(texto(e.getAsJsonObject(), "numeroFormularioCNH"))) h = e.getAsJsonObject();
            }
        }
        if (h == null) throw new Falha(404, "Habilitação não encontrada.");
        String[] doc = (texto(cnh, "documentoIdentidade") + "  ").split(" ", 3);
        JsonObject identificador = new JsonObject(), pessoa = new JsonObject(), habilitacao = new JsonObject(), imagens = new JsonObject();
        identificador.addProperty("numero", doc[0]);
        identificador.addProperty("tipoDocumento", "RG");
        identificador.addProperty("orgaoExpedidor", doc[1].trim());
        identificador.addProperty("ufExpedidor", doc[2].trim());
        pessoa.addProperty("nome", c.nome);
        copiar(cnh, pessoa, "nomeMae", "dataNascimento", "sexo", "nacionalidade", "localidadeNascimento", "endereco");
        pessoa.add("identificador", identificador);
        copiar(h, habilitacao, "formularioRenach", "numeroFormularioCNH", "categoria", "validade", "dataEmissao", "numeroPgu");
        habilitacao.addProperty("primeiraHabilitacao", texto(cnh, "dataPrimeiraHabilitacao"));
        habilitacao.addProperty("ufExpedidor", texto(cnh, "ufExpedidor"));
        habilitacao.addProperty("ufDominio", texto(cnh, "ufExpedidor"));
        habilitacao.addProperty("ufHabilitacaoAtual", texto(cnh, "ufExpedidor"));
        habilitacao.addProperty("permissionario", "S".equals(texto(h, "permissionario")) ? "SIM" : "NÃO");
        habilitacao.addProperty("quadroObservacoesCnh", texto(h, "observacoes"));
        imagens.addProperty("foto", Artefacts.imagem("retrato" + c.cpf, 300, 400));
        JsonObject o = new JsonObject();
        o.addProperty("numeroRegistro", texto(cnh, "numeroRegistro"));
        o.addProperty("numeroFormularioCNH", formulario);
        o.addProperty("cpf", c.cpf);
        o.add("dadosIdentificador", pessoa);
        o.add("habilitacao", habilitacao);
        o.add("bloqueios", cnh.has("bloqueios") ? cnh.get("bloqueios") : new JsonArray());
        o.add("imagens", imagens);
        return o;
    }

    // ---- identity checks: CNH numbers (442) or CEP, printed-licence QR, face and phone (441) ----

    private JsonObject validarNumerosCnh(Conta c, String numeroCnh, String numeroSeguranca) {
        exigirVerificacao(c, "cnh");
        if (!mesmoNumero(numeroCnh, texto(c.cnh, "numeroRegistro")) || !mesmoNumero(numeroSeguranca, texto(c.cnh, "numeroSeguranca"))) {
            falhou(c, "Os números informados não conferem com os da sua CNH.");
        }
        c.verificacao = "";
        c.tentativas = 0;
        return mensagem("Cadastro completado. Sua CNH Digital já pode ser obtida.");
    }

    private JsonObject validarCep(Conta c, JsonObject b) {
        exigirVerificacao(c, "biometria");
        if (!digitos(texto(b, "numero")).equals(digitos(texto(c.cnh.getAsJsonObject("endereco"), "cep")))) {
            falhou(c, "O CEP informado não confere com o endereço da sua CNH.");
        }
        c.etapa = 1;
        return mensagem("CEP confirmado.");
    }

    private JsonObject vio(Conta c, byte[] qr) {
        exigirVerificacao(c, "biometria");
        if (c.etapa < 1) throw new Falha(400, "Confirme o CEP antes de ler o QR code.");
        if (!new String(qr, StandardCharsets.UTF_8).equals(qrCodeCnh(c))) falhou(c, "O QR code lido não corresponde à sua CNH.");
        c.chaveVio = UUID.randomUUID().toString();
        c.etapa = 2;
        JsonObject o = new JsonObject();
        o.addProperty("key", c.chaveVio);
        return o;
    }

    private JsonObject datavalid(Conta c, JsonObject b) throws IOException {
        exigirVerificacao(c, "biometria");
        exigirChave(c, b, 2);
        byte[] face;
        try {
            face = Base64.getDecoder().decode(texto(b, "imagemFace"));
        } catch (IllegalArgumentException e) {
            face = new byte[0];
        }
        // Any image that ImageIO can decode passes, whoever it shows. Unlike a real facial
        // biometric check, no face is compared with the licence portrait.
        if (ImageIO.read(new ByteArrayInputStream(face)) == null) falhou(c, "Não foi possível reconhecer o rosto na imagem enviada.");
        c.etapa = 3;
        return mensagem("Biometria facial validada.");
    }

    private JsonObject habilitarCnh(Conta c, JsonObject b) {
        exigirVerificacao(c, "biometria");
        exigirChave(c, b, 3);
        String ddd = digitos(texto(b, "ddd")), numero = digitos(texto(b, "numeroCelular"));
        if (ddd.length() != 2 || numero.length() < 8 || numero.length() > 9) throw new Falha(400, "Informe um número de celular válido.");
        c.celular = ddd + numero;
        c.verificacao = "";
        c.tentativas = 0;
        c.etapa = 0;
        c.chaveVio = null;
        c.cnhNaCarteira = true;
        return cnhDigital(c);
    }

    private void exigirVerificacao(Conta c, String tipo) {
        if (c.cnh == null) throw new Falha(404, "Não foi encontrada CNH para o seu CPF.");
        if (c.verificacao.equals("excedida")) throw new Falha(412, "Número de tentativas de validação excedido. Procure o Detran.");
        if (!c.verificacao.equals(tipo)) throw new Falha(400, "Não há esta validação pendente para o seu CPF.");
    }

    private void exigirChave(Conta c, JsonObject b, int etapa) {
        if (c.etapa < etapa || !texto(b, "key").equals(c.chaveVio)) throw new Falha(400, "Chave de validação inválida. Recomece a validação.");
    }

    private void falhou(Conta c, String mensagem) {
        if (++c.tentativas >= MAX_TENTATIVAS) {
            c.verificacao = "excedida";
            throw new Falha(412, "Número de tentativas de validação excedido. Procure o Detran.");
        }
        throw new Falha(400, mensagem);
    }

    // ---- CRLV shares ----

    private JsonObject compartilhar(Conta c, JsonObject b) {
        Veiculo v = proprio(c, texto(b, "numeroRenavam"));
        String destinatario = digitos(texto(b, "destinatario"));
        if (!cpfValido(destinatario)) throw new Falha(400, "CPF inválido.");
        if (destinatario.equals(c.cpf)) throw new Falha(400, "Não é possível compartilhar o CRLV Digital com você mesmo.");
        for (Compartilhamento s : compartilhamentos) {
            if (s.origem.equals(c.cpf) && s.renavam.equals(v.renavam) && s.destinatario.equals(destinatario) && s.situacao <= 2) {
                throw new Falha(409, "O CRLV Digital deste veículo já está compartilhado com este CPF.");
            }
        }
        Compartilhamento s = new Compartilhamento();
        s.id = String.valueOf(proximoCompartilhamento++);
        s.renavam = v.renavam;
        s.origem = c.cpf;
        s.destinatario = destinatario;
        s.alias = texto(b, "alias").trim();
        compartilhamentos.add(s);
        JsonObject o = mensagem("CRLV Digital compartilhado com " + destinatario.replaceAll("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4") + ".");
        o.addProperty("id", s.id);
        return o;
    }

    private JsonArray listarCompartilhamentos(Conta c, String renavam) {
        Veiculo v = proprio(c, renavam);
        JsonArray lista = new JsonArray();
        for (Compartilhamento s : compartilhamentos) {
            if (s.origem.equals(c.cpf) && s.renavam.equals(v.renavam)) lista.add(itemCompartilhamento(s));
        }
        return lista;
    }

    private JsonObject alterarAlias(Conta c, String id, JsonObject b) {
        compartilhamento(id, s -> s.origem.equals(c.cpf)).alias = texto(b, "alias").trim();
        return mensagem("Apelido alterado.");
    }

    private JsonObject removerCompartilhamento(Conta c, String id) {
        compartilhamentos.remove(compartilhamento(id, s -> s.origem.equals(c.cpf)));
        return mensagem("Compartilhamento removido.");
    }

    private JsonObject aceitar(Conta c, String id) {
        mudarSituacao(c, id, 2, 1, 2);
        return crlv(veiculo(compartilhamento(id, s -> true).renavam));
    }

    /** Moves a share addressed to c to situacao novo (2 accepted, 3 refused, 4 returned) from one of de. */
    private JsonObject mudarSituacao(Conta c, String id, int novo, int... de) {
        Compartilhamento s = compartilhamento(id, x -> x.destinatario.equals(c.cpf));
        if (Arrays.stream(de).noneMatch(d -> d == s.situacao)) throw new Falha(400, "Este compartilhamento não está mais disponível.");
        s.situacao = novo;
        return mensagem(novo == 3 ? "Compartilhamento recusado." : novo == 4 ? "CRLV Digital devolvido." : "Compartilhamento aceito.");
    }

    private Compartilhamento compartilhamento(String id, java.util.function.Predicate<Compartilhamento> permitido) {
        for (Compartilhamento s : compartilhamentos) {
            if (s.id.equals(id) && permitido.test(s)) return s;
        }
        throw new Falha(404, "Compartilhamento não encontrado.");
    }

    // ---- building blocks ----

    private JsonObject itemCrlv(Veiculo v) {
        JsonObject o = new JsonObject();
        o.addProperty("identificacaoUnicaVeiculo", v.id);
        o.addProperty("marcaModelo", v.marcaModelo);
        o.addProperty("placa", v.placa);
        o.addProperty("renavam", v.renavam);
        o.addProperty("sequencialCrlv", v.sequencialCrlv);
        o.addProperty("exercicio", v.exercicio);
        o.add("restricoesIndicadores", restricoes(v));
        return o;
    }

    private static JsonObject itemCompartilhamento(Compartilhamento s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("destinatario", s.destinatario);
        o.addProperty("alias", s.alias);
        o.addProperty("situacao", s.situacao);
        return o;
    }

    /** Restrictions from the seed; the Renainf flag comes from unpaid infractions, the hash from the content. */
    private static JsonObject restricoes(Veiculo v) {
        JsonObject o = new JsonObject();
        for (String r : new String[]{"restricao1", "restricao2", "restricao3", "restricao4", "statusOstentaPiv"}) {
            o.addProperty(r, texto(v.restricoes, r));
        }
        for (String i : new String[]{"indicadorRouboFurto", "indicadorComunicacaoVenda", "indicadorRestricaoRenajud", "indicadorRecallMontadora"}) {
            o.addProperty(i, v.restricoes.has(i) && v.restricoes.get(i).getAsBoolean());
        }
        o.addProperty("indicadorMultaRenainf", v.infracoes.stream().anyMatch(i -> texto(i, "dataRegistroPagamento").isEmpty()));
        StringBuilder hex = new StringBuilder();
        for (byte x : Artefacts.sha256(o.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
        o.addProperty("hash", hex.toString());
        return o;
    }

    private static JsonObject infracao(Veiculo v, JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("condutor");
        o.addProperty("placa", v.placa);
        o.addProperty("renavam", v.renavam);
        o.addProperty("numeroIdentificacaoProprietario", v.dono.cpf);
        return o;
    }

    private static JsonObject multas(JsonArray multas) {
        JsonObject o = new JsonObject();
        o.add("multas", multas);
        return o;
    }

    /** The current licence: the last entry of the CNH history. */
    private static JsonObject atual(Conta c) {
        JsonArray h = c.cnh.getAsJsonArray("historico");
        return h.get(h.size() - 1).getAsJsonObject();
    }

    /** VENCIDA once the current licence's validity date has passed, else the seed's "tarja" (usually ""). */
    private static String tarja(Conta c) {
        Date validade = data("dd/MM/yyyy", texto(atual(c), "validade"));
        return validade != null && validade.before(new Date()) ? "VENCIDA" : texto(c.cnh, "tarja");
    }

    private static String mensagemTarja(Conta c) {
        String t = tarja(c);
        return t.isEmpty() ? "" : t.equals("VENCIDA") ? "CNH VENCIDA EM " + texto(atual(c), "validade") : "CNH " + t;
    }

    private Conta conta(String cpf) {
        for (Conta c : seed.contas) {
            if (c.cpf.equals(cpf)) return c;
        }
        return null;
    }

    private Veiculo veiculo(String renavam) {
        for (Conta c : seed.contas) {
            for (Veiculo v : c.veiculos) {
                if (mesmoNumero(v.renavam, renavam)) return v;
            }
        }
        return null;
    }

    private Veiculo proprio(Conta c, String renavam) {
        Veiculo v = veiculo(renavam);
        if (v == null || v.dono != c) throw new Falha(404, "Veículo não encontrado entre os veículos do seu CPF.");
        return v;
    }

    private JsonObject corpo(RecordedRequest req) {
        try {
            JsonObject o = gson.fromJson(req.getBody().readUtf8(), JsonObject.class);
            if (o != null) return o;
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Falha(400, "Corpo da requisição inválido.");
    }

    private static JsonObject mensagem(String texto) {
        JsonObject o = new JsonObject();
        o.addProperty("mensagem", texto);
        return o;
    }

    private static JsonObject imagem(String base64) {
        JsonObject o = new JsonObject();
        o.addProperty("base64", base64);
        return o;
    }

    private static void erro(JsonArray erros, String campo, String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("campo", campo);
        o.addProperty("mensagem", mensagem);
        erros.add(o);
    }

    private static void copiar(JsonObject de, JsonObject para, String... campos) {
        for (String campo : campos) {
            if (de.has(campo)) para.add(campo, de.get(campo).deepCopy());
        }
    }

    private static String texto(JsonObject o, String campo) {
        return o != null && o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : "";
    }

    private static String digitos(String s) {
        return s.replaceAll("\\D", "");
    }

    /** Equal as numbers, so zero-padding does not count: "00123" matches "123". */
    private static boolean mesmoNumero(String a, String b) {
        return a.matches("\\d+") && b.matches("\\d+") && a.replaceFirst("^0+", "").equals(b.replaceFirst("^0+", ""));
    }

    private static Date data(String formato, String texto) {
        SimpleDateFormat f = new SimpleDateFormat(formato);
        f.setLenient(false);
        try {
            return texto.length() == formato.length() ? f.parse(texto) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    static boolean cpfValido(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (cpf.charAt(i) - '0') * (n + 1 - i);
            if ((soma * 10 % 11) % 10 != cpf.charAt(n) - '0') return false;
        }
        return true;
    }
}
