/*
 * StandInServer: a stand-in for the legal-information service's server, for runs and tests on this machine
 * (the real server can't be had). It answers the app's two endpoints, XMLProcessor.ashx (told apart by the
 * "type" form field) and LOGIN.ashx, under /api/ on 127.0.0.1, with the XML that the app's API/Response*
 * classes parse and the plain strings of its Call<String> requests. Acts, kinds, bodies and accounts are
 * made-up data read from stubs/data on every request, so an edited data file shows at once (that is how a
 * changed text turns up in the app's update check). Sign-in and SMS payment are services: here every account
 * answers as unpaid, and only a test's own call to setPaid() makes one paid. DATA.md beside stubs/ lists the
 * data and the conventions.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String BASE_PATH = "/api/";
    static final String COOKIE_NAME = "SessionId";

    static final String SMS_PRICES_TEXT = "Доступ к полным текстам документов по SMS: на 1 день - 3,00 руб., "
            + "на 7 дней - 12,00 руб. (с учётом НДС). Доступ открывается после подтверждения оплаты.";

    /** Logins made paid by a test's own call; nothing else writes here. */
    private static final Map<String, Boolean> PAID = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final File dataDir;
    private final AtomicInteger queryId = new AtomicInteger();
    private boolean verbose;

    /** For tests only: the stand-in's payment service never makes an account paid by itself. */
    public static void setPaid(String login, boolean paid) {
        if (paid) PAID.put(login, true);
        else PAID.remove(login);
    }

    static boolean isPaid(String login) {
        return login != null && PAID.containsKey(login);
    }

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) with the data in stubs/data, or -Dstubs.data. */
    public static StandInServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "acts").isDirectory())
            throw new IOException("no acts folder in " + dataDir.getAbsolutePath());
        StandInServer server = new StandInServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        server.verbose = true;
        System.out.println(server.getBaseUrl());
    }

    // ---------------------------------------------------------------- data

    static class Edition {
        String date;        // dd.mm.yyyy
        String rn;          // the act that made this edition, may be ""
        String note;        // its name, for the "full" text
        String html;        // body paragraphs, one per line
    }

    static class Act {
        String regNum, number, date, nrpa, regDate, lostForce, title, descr;
        int kind, body, base;
        boolean inForce, norm;
        boolean hasCard;
        String activeDate, forceInfo;
        List<String> publications = new ArrayList<>();
        Map<String, List<String>> infoLinks = new LinkedHashMap<>();
        List<Edition> editions = new ArrayList<>();
        String plainText;   // current text without tags, for the search

        Edition current() {
            return editions.get(editions.size() - 1);
        }

        /** Version marker of the current text and status: any edit of the act's data changes it. */
        String textNU() {
            return sha1(current().html + "|" + inForce + "|" + lostForce).substring(0, 16);
        }

        String aktDescr() {
            String d = descr;
            if (editions.size() > 1) d += " (ред. от " + current().date + ")";
            if (!inForce) d += ", утратил силу" + (lostForce.isEmpty() ? "" : " с " + lostForce);
            return d;
        }
    }

    static class Account {
        String login, password, idClient, dateAdd;

        String token() {
            return sha1("stand-in|" + login + "|" + password).substring(0, 24);
        }
    }

    List<Act> loadActs() throws Exception {
        File[] files = new File(dataDir, "acts").listFiles((d, n) -> n.endsWith(".xml"));
        Arrays.sort(files);
        List<Act> acts = new ArrayList<>();
        for (File f : files) acts.add(readAct(f));
        return acts;
    }

    static Act readAct(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setCoalescing(true);
        Element root = dbf.newDocumentBuilder().parse(f).getDocumentElement();
        Act a = new Act();
        a.regNum = root.getAttribute("regnum");
        a.kind = Integer.parseInt(root.getAttribute("kind"));
        a.body = Integer.parseInt(root.getAttribute("body"));
        a.base = Integer.parseInt(root.getAttribute("base"));
        a.number = root.getAttribute("number");
        a.date = root.getAttribute("date");
        a.nrpa = root.getAttribute("nrpa");
        a.regDate = root.getAttribute("regdate");
        a.inForce = "1".equals(root.getAttribute("inforce"));
        a.lostForce = root.getAttribute("lostforce");
        a.norm = "1".equals(root.getAttribute("norm"));
        a.title = childText(root, "title");
        a.descr = childText(root, "descr");
        for (Element card : children(root, "card")) {
            a.hasCard = true;
            a.activeDate = card.getAttribute("activedate");
            a.forceInfo = card.getAttribute("forceinfo");
            for (Element p : children(card, "publication")) a.publications.add(p.getTextContent().trim());
        }
        for (Element l : children(root, "infolink"))
            a.infoLinks.put(l.getAttribute("id"), Arrays.asList(l.getTextContent().trim().split("\\s+")));
        for (Element e : children(root, "edition")) {
            Edition ed = new Edition();
            ed.date = e.getAttribute("date");
            ed.rn = e.getAttribute("rn");
            ed.note = e.getAttribute("note");
            ed.html = e.getTextContent().trim();
            a.editions.add(ed);
        }
        a.plainText = plainText(a.current().html);
        return a;
    }

    List<Account> loadAccounts() throws IOException {
        List<Account> list = new ArrayList<>();
        for (String[] row : readTable("accounts.txt")) {
            Account acc = new Account();
            acc.login = row[0];
            acc.password = row[1];
            acc.idClient = row[2];
            acc.dateAdd = row[3];
            list.add(acc);
        }
        return list;
    }

    Map<Integer, String> loadNames(String file) throws IOException {
        Map<Integer, String> names = new HashMap<>();
        for (String[] row : readTable(file)) names.put(Integer.parseInt(row[0]), row[1]);
        return names;
    }

    private List<String[]> readTable(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            rows.add(line.split(";", -1));
        }
        return rows;
    }

    static Act findAct(List<Act> acts, String regNum) {
        if (regNum == null) return null;
        for (Act a : acts) if (a.regNum.equalsIgnoreCase(regNum.trim())) return a;
        return null;
    }

    /** The account whose session token the Cookie header carries ("SessionId=<token>" or the bare token). */
    Account sessionAccount(HttpExchange ex) throws IOException {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        List<Account> accounts = loadAccounts();
        for (String header : headers) {
            for (String part : header.split("[;,\\s]+")) {
                String value = part.startsWith(COOKIE_NAME + "=") ? part.substring(COOKIE_NAME.length() + 1) : part;
                for (Account acc : accounts) if (acc.token().equals(value)) return acc;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            Map<String, String> form = readForm(ex);
            String type = form.getOrDefault("type", "");
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " type=" + type
                    + (form.containsKey("RegNum") ? " RegNum=" + form.get("RegNum") : ""));
            if (path.endsWith("/login.ashx")) {
                login(ex, form);
            } else if (path.endsWith("/xmlprocessor.ashx")) {
                dispatch(ex, type, form);
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "stand-in server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void dispatch(HttpExchange ex, String type, Map<String, String> form) throws Exception {
        switch (type) {
            case "smsprices":
                send(ex, 200, "text/plain", SMS_PRICES_TEXT);
                break;
            case "showsms":
                sendXml(ex, "<result><day>1</day></result>");
                break;
            case "sendsms":
                sendSms(ex, form);
                break;
            case "search":
            case "advsearch":
                search(ex, form);
                break;
            case "linkakts":
                linkAkts(ex, form);
                break;
            case "text":
                text(ex, form);
                break;
            case "dates":
                dates(ex, form);
                break;
            case "card":
                card(ex, form);
                break;
            case "textnu":
                textNU(ex, form);
                break;
            case "updatetext":
                updateText(ex, form);
                break;
            case "updatetextarray":
                updateTextArray(ex, form);
                break;
            default:
                send(ex, 400, "text/plain", "unknown type: " + type);
        }
    }

    // ---------------------------------------------------------------- account and payment

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String login = form.getOrDefault("login", "");
        String password = form.getOrDefault("password", "");
        for (Account acc : loadAccounts()) {
            if (acc.login.equals(login) && acc.password.equals(password)) {
                String token = acc.token();
                ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + token + "; path=/");
                sendXml(ex, "<result><state>" + (isPaid(acc.login) ? 1 : 2) + "</state>"
                        + "<dateAdd>" + esc(acc.dateAdd) + "</dateAdd>"
                        + "<login>" + esc(acc.login) + "</login>"
                        + "<contractType>SMS</contractType>"
                        + "<acceptContract>1</acceptContract>"
                        + "<idClient>" + esc(acc.idClient) + "</idClient>"
                        + "<random>" + token + "</random>"
                        + "<id>" + esc(acc.idClient) + "</id></result>");
                return;
            }
        }
        // Wrong login or password: state 0, nothing else.
        sendXml(ex, "<result><state>0</state></result>");
    }

    private void sendSms(HttpExchange ex, Map<String, String> form) throws IOException {
        Account acc = sessionAccount(ex);
        String period = form.getOrDefault("IdAccessPeriod", "");
        String text;
        if (acc == null) {
            text = "Оплата доступна только после входа в личный кабинет";
        } else if ("1".equals(period) || "2".equals(period)) {
            text = "Заявка на доступ на " + ("1".equals(period) ? "1 день" : "7 дней") + " принята. Отправьте SMS "
                    + "с текстом ET " + acc.idClient + " на номер 7781. Доступ откроется после подтверждения оплаты.";
        } else {
            text = "Неизвестный период доступа";
        }
        sendXml(ex, "<result><success>" + esc(text) + "</success></result>");
    }

    // ---------------------------------------------------------------- search

    static class Criteria {
        Set<Integer> bases = new LinkedHashSet<>(), kinds = new LinkedHashSet<>(), bodies = new LinkedHashSet<>();
        List<String> textWords = new ArrayList<>(), nameWords = new ArrayList<>();
        String number, datePr, rNum;
        LocalDate dateFrom, dateTo, rDateFrom, rDateTo;
        boolean normOnly, inForceOnly;

        boolean isEmpty() {
            return textWords.isEmpty() && nameWords.isEmpty() && kinds.isEmpty() && bodies.isEmpty()
                    && number == null && datePr == null && rNum == null && dateFrom == null && dateTo == null
                    && rDateFrom == null && rDateTo == null && !normOnly && !inForceOnly;
        }
    }

    /** Reads the XML that API/SearchForm.toXml() makes; keyword, country, rubrics and tbd are not filtered. */
    static Criteria parseSearchForm(String xml, String filter) throws Exception {
        Criteria c = new Criteria();
        if (xml == null || xml.trim().isEmpty()) {
            if (filter != null) c.nameWords = words(filter);
            return c;
        }
        Element root = parseXml(xml);
        c.normOnly = "1".equals(root.getAttribute("norm_only"));
        c.inForceOnly = "1".equals(root.getAttribute("akt_in_force_only"));
        for (Element e : children(root, "ibase")) c.bases.addAll(values(e));
        c.textWords = words(childText(root, "akt_text"));
        c.nameWords = words(childText(root, "akt_name"));
        for (Element e : children(root, "akt_kind")) c.kinds.addAll(values(e));
        for (Element organ : children(root, "organ")) {
            c.bodies.addAll(values(organ));
            c.number = blankToNull(childText(organ, "num_pr"));
            c.datePr = blankToNull(childText(organ, "date_pr"));
            c.dateFrom = parseDate(childText(organ, "date_pr_start"));
            c.dateTo = parseDate(childText(organ, "date_pr_end"));
        }
        for (Element nrpa : children(root, "nrpa")) {
            c.rNum = blankToNull(childText(nrpa, "r_num"));
            c.rDateFrom = parseDate(childText(nrpa, "r_date_start"));
            c.rDateTo = parseDate(childText(nrpa, "r_date_end"));
        }
        return c;
    }

    /** 0 when the act fails a criterion, else 1 plus how often the words occur (title counts tenfold). */
    static int score(Act a, Criteria c) {
        if (!c.bases.isEmpty() && !c.bases.contains(a.base)) return 0;
        if (!c.kinds.isEmpty() && !c.kinds.contains(a.kind)) return 0;
        if (!c.bodies.isEmpty() && !c.bodies.contains(a.body)) return 0;
        if (c.inForceOnly && !a.inForce) return 0;
        if (c.normOnly && !a.norm) return 0;
        if (c.number != null && !sameNumber(a.number, c.number)) return 0;
        if (c.rNum != null && !normalize(a.nrpa).replace(" ", "").equals(normalize(c.rNum).replace(" ", ""))) return 0;
        LocalDate adopted = parseDate(a.date);
        if (c.datePr != null && (adopted == null || !adopted.equals(parseDate(c.datePr)))) return 0;
        if (!inRange(adopted, c.dateFrom, c.dateTo)) return 0;
        if ((c.rDateFrom != null || c.rDateTo != null) && !inRange(parseDate(a.regDate), c.rDateFrom, c.rDateTo))
            return 0;
        int score = 1;
        String name = normalize(a.title + " " + a.descr);
        for (String w : c.nameWords) {
            int n = count(name, w);
            if (n == 0) return 0;
            score += 10 * n;
        }
        String text = normalize(a.plainText);
        for (String w : c.textWords) {
            int n = count(text, w);
            if (n == 0) return 0;
            score += n;
        }
        return score;
    }

    static boolean sameNumber(String actNumber, String query) {
        String a = normalize(actNumber).replace(" ", "").replace("№", "");
        String q = normalize(query).replace(" ", "").replace("№", "");
        // "105" finds "105-з" as well as "105-з" itself.
        return a.equals(q) || a.split("-")[0].equals(q);
    }

    static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        if (from == null && to == null) return true;
        if (d == null) return false;
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private void search(HttpExchange ex, Map<String, String> form) throws Exception {
        Criteria c = parseSearchForm(form.get("SearchForm"), form.get("filter"));
        int pageSize = parseInt(form.get("PageSize"), 20);
        if (pageSize <= 0) pageSize = 20;
        List<Act> acts = loadActs();
        Map<Act, Integer> scores = new HashMap<>();
        List<Act> found = new ArrayList<>();
        if (!c.isEmpty()) {
            for (Act a : acts) {
                int s = score(a, c);
                if (s > 0) {
                    scores.put(a, s);
                    found.add(a);
                }
            }
        }
        found.sort(comparator(parseInt(form.get("SortKind"), 0), parseInt(form.get("SortDirect"), 1), scores));
        sendXml(ex, searchResults(found, pageSize, c.bases, acts, "PresenceTex"));
    }

    /**
     * SortKind: 0 relevance, 1 adoption date, 2 registration date, 3 title, 4 registration number;
     * SortDirect: 0 ascending, 1 descending (the default; for relevance, the most relevant first).
     */
    static Comparator<Act> comparator(int kind, int direct, Map<Act, Integer> scores) {
        Comparator<Act> byDate = Comparator.comparing(a -> parseDate(a.date), Comparator.nullsFirst(Comparator.naturalOrder()));
        Comparator<Act> cmp;
        switch (kind) {
            case 1:
                cmp = byDate;
                break;
            case 2:
                cmp = Comparator.comparing(a -> parseDate(a.regDate), Comparator.nullsFirst(Comparator.naturalOrder()));
                break;
            case 3:
                cmp = Comparator.comparing(a -> normalize(a.title));
                break;
            case 4:
                cmp = Comparator.comparing(a -> a.regNum);
                break;
            default:
                cmp = Comparator.<Act>comparingInt(a -> scores.getOrDefault(a, 0)).thenComparing(byDate);
        }
        return direct == 0 ? cmp : cmp.reversed();
    }

    private String searchResults(List<Act> found, int pageSize, Set<Integer> bases, List<Act> all, String presenceTag) {
        int total = found.size();
        int pages = (total + pageSize - 1) / pageSize;
        StringBuilder sb = new StringBuilder("<SearchResults>");
        sb.append("<TotalPages>").append(pages).append("</TotalPages>");
        sb.append("<QueryId>").append(queryId.incrementAndGet()).append("</QueryId>");
        for (Act a : found.subList(0, Math.min(pageSize, total))) {
            sb.append("<SearchResult>")
                    .append("<RegNum>").append(esc(a.regNum)).append("</RegNum>")
                    .append("<AktName>").append(esc(a.title)).append("</AktName>")
                    .append("<AktDescr>").append(esc(a.aktDescr())).append("</AktDescr>")
                    .append("<Contr>").append(a.hasCard ? 1 : 0).append("</Contr>")
                    .append("<AktInForce>").append(a.inForce ? 1 : 0).append("</AktInForce>")
                    .append("<IsChanged>").append(a.editions.size() > 1 ? 1 : 0).append("</IsChanged>")
                    .append("<SizeText>").append(a.plainText.length()).append("</SizeText>")
                    .append("<").append(presenceTag).append(">1</").append(presenceTag).append(">")
                    .append("</SearchResult>");
        }
        // One DB per base asked for (every base the data has when none was asked), with its hit count.
        Set<Integer> dbNums = new LinkedHashSet<>(bases);
        if (dbNums.isEmpty()) for (Act a : all) dbNums.add(a.base);
        sb.append("<DBs>");
        for (Integer num : dbNums) {
            long n = found.stream().filter(a -> a.base == num).count();
            sb.append("<DB Num=\"").append(num).append("\">").append(n).append("</DB>");
        }
        sb.append("<Count>").append(total).append("</Count>");
        sb.append("<Info>").append(esc("Найдено документов: " + total)).append("</Info>");
        sb.append("</DBs></SearchResults>");
        return sb.toString();
    }

    /** Acts behind an info link (LinkTo); with no LinkTo, the acts whose texts link to RegNumTo. */
    private void linkAkts(HttpExchange ex, Map<String, String> form) throws Exception {
        List<Act> acts = loadActs();
        String linkTo = form.getOrDefault("LinkTo", "").trim();
        String regNumTo = form.getOrDefault("RegNumTo", "").trim();
        Set<String> regNums = new LinkedHashSet<>();
        if (!linkTo.isEmpty()) {
            Act owner = findAct(acts, regNumTo);
            if (owner != null && owner.infoLinks.containsKey(linkTo)) regNums.addAll(owner.infoLinks.get(linkTo));
            else for (Act a : acts) if (a.infoLinks.containsKey(linkTo)) regNums.addAll(a.infoLinks.get(linkTo));
        } else if (!regNumTo.isEmpty()) {
            for (Act a : acts)
                if (!a.regNum.equalsIgnoreCase(regNumTo) && a.current().html.contains("RN=" + regNumTo)) regNums.add(a.regNum);
        }
        List<Act> found = new ArrayList<>();
        for (String rn : regNums) {
            Act a = findAct(acts, rn);
            if (a != null) found.add(a);
        }
        sendXml(ex, searchResults(found, Math.max(found.size(), 1), new LinkedHashSet<>(), acts, "PresenceText"));
    }

    // ---------------------------------------------------------------- texts

    /**
     * The act's HTML for RegNum and date: "" the current edition, "original" the first, "full" the current
     * with its list of changes, a date the edition in force on it. Without a paid session it is a fragment.
     */
    private void text(HttpExchange ex, Map<String, String> form) throws Exception {
        Act a = findAct(loadActs(), form.get("RegNum"));
        if (a == null) {
            // An empty text: the app shows that the document has no text.
            send(ex, 200, "text/html", "");
            return;
        }
        String date = form.getOrDefault("date", "").trim();
        Edition ed = edition(a, date);
        String body = ed.html;
        if ("full".equalsIgnoreCase(date)) {
            StringBuilder sb = new StringBuilder("<p class=\"changes\">Редакции: ");
            for (int i = 0; i < a.editions.size(); i++) {
                Edition e = a.editions.get(i);
                sb.append(i == 0 ? "исходный текст от " + e.date : "; от " + e.date + (e.note.isEmpty() ? "" : " (" + e.note + ")"));
            }
            body = sb.append("</p>\n").append(body).toString();
        }
        Account acc = sessionAccount(ex);
        if (acc == null || !isPaid(acc.login)) body = fragment(body);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(a.title) + "</title></head><body>\n"
                + body + "\n</body></html>";
        send(ex, 200, "text/html", html);
    }

    static Edition edition(Act a, String date) {
        if (date.isEmpty() || "full".equalsIgnoreCase(date)) return a.current();
        if ("original".equalsIgnoreCase(date)) return a.editions.get(0);
        LocalDate d = parseDate(date);
        Edition found = a.editions.get(0);
        if (d == null) return a.current();
        for (Edition e : a.editions) if (!parseDate(e.date).isAfter(d)) found = e;
        return found;
    }

    /** First two thirds of the paragraphs, ended by "...." (the mark the app reads as a fragment). */
    static String fragment(String body) {
        String[] lines = body.split("\n");
        int paragraphs = 0;
        for (String l : lines) if (l.trim().startsWith("<p")) paragraphs++;
        int keep = (paragraphs * 2 + 2) / 3;
        StringBuilder sb = new StringBuilder();
        int seen = 0;
        for (String l : lines) {
            if (l.trim().startsWith("<p") && ++seen > keep) break;
            sb.append(l).append('\n');
        }
        return sb.append("<p class=\"fragment\">....</p>").toString();
    }

    /** Editions as li items (escaped text of Dates); for signed-in sessions only, else a short "нет". */
    private void dates(HttpExchange ex, Map<String, String> form) throws Exception {
        Act a = findAct(loadActs(), form.get("RegNum"));
        if (a == null || sessionAccount(ex) == null) {
            sendXml(ex, "<Doc><Dates>нет</Dates></Doc>");
            return;
        }
        StringBuilder li = new StringBuilder("<ul>");
        if (a.editions.size() > 1) {
            li.append("<li id=\"full\" val=\"full\" rn=\"\" state=\"full\">Со всей историей</li>");
            li.append("<li id=\"original\" val=\"original\" rn=\"").append(a.regNum).append("\" state=\"original\">Исходный текст</li>");
        }
        for (int i = a.editions.size() - 1; i >= 0; i--) {
            Edition e = a.editions.get(i);
            boolean current = i == a.editions.size() - 1;
            String label;
            String state;
            if (current && !a.inForce) {
                label = "Редакция от " + e.date + ", утратил силу с " + a.lostForce;
                state = "notAction";
            } else if (current) {
                label = "Редакция от " + e.date + " (действующая)";
                state = "action";
            } else {
                label = "Редакция от " + e.date + (e.note.isEmpty() ? "" : " (" + e.note + ")");
                state = "notAction";
            }
            li.append("<li id=\"").append(i + 1).append("\" val=\"").append(e.date).append("\" rn=\"")
                    .append(e.rn.isEmpty() ? a.regNum : e.rn).append("\" state=\"").append(state).append("\">")
                    .append(label).append("</li>");
        }
        li.append("</ul>");
        sendXml(ex, "<Doc><Dates>" + esc(li.toString()) + "</Dates></Doc>");
    }

    /** Card HTML in the cells ResponseCard.getCardToShow reads; an act with no card gets a short "нет". */
    private void card(HttpExchange ex, Map<String, String> form) throws Exception {
        Act a = findAct(loadActs(), form.get("RegNum"));
        if (a == null || !a.hasCard) {
            sendXml(ex, "<Doc><State>0</State><checkLaw>0</checkLaw><Card>нет</Card></Doc>");
            return;
        }
        String kind = loadNames("kinds.txt").getOrDefault(a.kind, "");
        String body = loadNames("bodies.txt").getOrDefault(a.body, "");
        StringBuilder h = new StringBuilder("<table class=\"card\">");
        h.append("<tr><td class=\"regnum\">").append(esc(a.regNum)).append("</td></tr>");
        h.append("<tr><td><div class=\"aktname\">").append(esc(a.descr + " «" + a.title + "»")).append("</div>")
                .append("<div class=\"vid\">").append(esc(kind + " (" + body + ")")).append("</div></td></tr>");
        cardField(h, "Регистрационный номер Национального реестра:", a.nrpa);
        cardField(h, "Дата включения в Национальный реестр:", a.regDate);
        cardField(h, "Дата ввода в действие:", a.activeDate);
        cardField(h, "Информация о вступлении в силу:", a.forceInfo);
        h.append("<tr><td class=\"header-cont\"><span class=\"field\">Источники официального опубликования:</span>");
        for (String p : a.publications) h.append("<span class=\"value\">").append(esc(p)).append("</span>");
        h.append("</td></tr></table>");
        sendXml(ex, "<Doc><State>1</State><checkLaw>" + (a.inForce ? 1 : 0) + "</checkLaw><Card>"
                + esc(h.toString()) + "</Card></Doc>");
    }

    private static void cardField(StringBuilder h, String key, String value) {
        h.append("<tr><td class=\"fieldheight\"><span class=\"field\">").append(esc(key))
                .append("</span> <span class=\"value\">").append(esc(value == null ? "" : value)).append("</span></td></tr>");
    }

    // ---------------------------------------------------------------- updates

    private void textNU(HttpExchange ex, Map<String, String> form) throws Exception {
        Act a = findAct(loadActs(), form.get("RegNum"));
        sendXml(ex, "<Text><TextNU>" + (a == null ? "0" : a.textNU()) + "</TextNU></Text>");
    }

    private void updateText(HttpExchange ex, Map<String, String> form) throws Exception {
        Act a = findAct(loadActs(), form.get("RegNum"));
        boolean update = a != null && !a.textNU().equals(form.getOrDefault("Text_NU", ""));
        sendXml(ex, "<Text><Update>" + update + "</Update><AktInForce>" + (a != null && a.inForce ? 1 : 0)
                + "</AktInForce></Text>");
    }

    /** The "xml" field: <ListDoc><Doc><RegNum>..</RegNum><Text_NU>..</Text_NU></Doc>...</ListDoc>. */
    private void updateTextArray(HttpExchange ex, Map<String, String> form) throws Exception {
        List<Act> acts = loadActs();
        StringBuilder sb = new StringBuilder("<ListDoc>");
        String xml = form.getOrDefault("xml", "");
        if (!xml.trim().isEmpty()) {
            NodeList docs = parseXml(xml).getElementsByTagName("Doc");
            for (int i = 0; i < docs.getLength(); i++) {
                Element d = (Element) docs.item(i);
                String regNum = childText(d, "RegNum");
                String textNU = childText(d, "Text_NU");
                if (textNU.isEmpty()) textNU = childText(d, "TextNU");
                Act a = findAct(acts, regNum);
                boolean update = a != null && !a.textNU().equals(textNU);
                sb.append("<Doc><Update>").append(update).append("</Update><RegNum>").append(esc(regNum))
                        .append("</RegNum></Doc>");
            }
        }
        sendXml(ex, sb.append("</ListDoc>").toString());
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        for (String part : new String[]{query, new String(body, StandardCharsets.ISO_8859_1)}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void sendXml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
    }

    /** Gzipped when the client asks for it (OkHttp does, and unpacks it by itself). */
    static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && bytes.length > 0) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(bytes);
            }
            bytes = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static Element parseXml(String xml) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return d.getDocumentElement();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) list.add((Element) n);
        return list;
    }

    static String childText(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    static List<Integer> values(Element parent) {
        List<Integer> list = new ArrayList<>();
        for (Element v : children(parent, "value")) {
            try {
                list.add(Integer.parseInt(v.getTextContent().trim()));
            } catch (NumberFormatException ignored) {
                // not an id: left out of the filter
            }
        }
        return list;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String plainText(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&amp;", "&").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    static String normalize(String s) {
        return s == null ? "" : s.toLowerCase(Locale.forLanguageTag("ru")).replace('ё', 'е');
    }

    /** Case endings dropped from query words, so "электронные услуги" finds "электронных услуг". */
    static final String[] ENDINGS = {"ами", "ями", "ого", "его", "ому", "ему", "ыми", "ими", "ых", "их", "ой", "ей",
            "ий", "ый", "ая", "яя", "ое", "ее", "ые", "ие", "ом", "ем", "ам", "ям", "ах", "ях", "ов", "ев",
            "а", "я", "о", "е", "у", "ю", "ы", "и", "ь", "й"};

    static List<String> words(String s) {
        List<String> list = new ArrayList<>();
        if (s == null) return list;
        for (String w : normalize(s).split("[^\\p{L}\\p{Nd}]+")) {
            if (w.isEmpty()) continue;
            for (String end : ENDINGS) {
                if (w.endsWith(end) && w.length() - end.length() >= 4) {
                    w = w.substring(0, w.length() - end.length());
                    break;
                }
            }
            list.add(w);
        }
        return list;
    }

    static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) n++;
        return n;
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static int parseInt(String s, int dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** dd-mm-yyyy (as the app's form types it), dd.mm.yyyy or yyyy-mm-dd; null when none fits. */
    static LocalDate parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        for (String pattern : new String[]{"dd-MM-yyyy", "dd.MM.yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
                // try the next format
            }
        }
        return null;
    }

    static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
