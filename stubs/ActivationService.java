/*
 * Stand-in for the issuer's routing and activation SOAP service, which can't be had here. JDK
 * only. It issues the cards listed in cards.txt (beside this file) and computes every answer from
 * that file and the request: random tickets that step two checks, a fresh seed per activation, the
 * page template and PNG images built from the card's data.
 *
 * Run: java stubs/ActivationService.java [port] [cards file]
 * It prints the routing URL for the system property miri.routing.url.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivationService {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    // The seed's plain alphabet and the one it is sent in, position for position (Common.getExpiryString).
    private static final String PLAIN = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz:/'! .#";
    private static final String SENT = "AyC#EFGHIJUVWXYZa!cdzpq:s/uvwxefghijklmnKL NOPQRST01'3456.89Bort2bM7D";

    /** One line of the cards file. */
    static class Card {
        String code, institution, issuer, name, bin, account, expiry, statusCode, statusMessage, maxFailures;
        int durationMonths;
        String[] panels;
    }

    private final Path cardsFile;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, Integer> templateRevisions = new ConcurrentHashMap<>();

    private ActivationService(int port, Path cardsFile) throws IOException {
        this.cardsFile = cardsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ActivationService start(int port, Path cardsFile) throws IOException {
        return new ActivationService(port, cardsFile);
    }

    public String getRoutingUrl() {
        return baseUrl() + "/routing";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/cards.txt");
        ActivationService service = start(port, file);
        System.out.println("Activation stand-in running; routing URL: " + service.getRoutingUrl());
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element call = firstElement(firstElement(envelope));
            Map<String, String> request = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    request.put(n.getLocalName(), n.getTextContent());
                }
            }
            String method = call.getLocalName();
            body = envelope(method, answer(method, request));
        } catch (Exception e) {
            status = 500;
            body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                    + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first element below the given one (the Body of an Envelope, the call of a Body). */
    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty element " + parent.getLocalName());
    }

    private Map<String, String> answer(String method, Map<String, String> request) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        Card card = find(request.get("ActivationCode"));
        if (method.equals("LocateActivationServer")) {
            if (card == null) {
                out.put("STATUS_CODE", "1");
                out.put("STATUS_MESSAGE", "Activation code not found");
            } else {
                out.put("STATUS_CODE", "0");
                out.put("STATUS_MESSAGE", baseUrl() + "/activation");
                out.put("ACTIVATION_URL", baseUrl() + "/activation");
            }
            return out;
        }
        if (card == null) {
            out.put("StatusCode", "1");
            out.put("StatusMessage", "Activation code not found");
            return out;
        }
        switch (method) {
            case "ActivationStepOneRequest":
                String ticket = Long.toHexString(random.nextLong()).toUpperCase();
                tickets.put(card.code, ticket);
                ok(out);
                out.put("ActivationTicket", ticket);
                out.put("InstitutionName", card.institution);
                break;
            case "ActivationStepTwoRequest":
                if (!ticket(card).equals(request.get("ActivationTicket"))) {
                    out.put("StatusCode", "2");
                    out.put("StatusMessage", "Invalid activation ticket");
                    break;
                }
                tickets.remove(card.code);
                ok(out);
                out.put("EncoderToken", Long.toHexString(random.nextLong()));
                out.put("IssuerName", card.issuer);
                out.put("ImageOne", png(card, 254, 160, true));
                out.put("IconOne", png(card, 64, 64, false));
                out.put("IconTwo", png(card, 32, 32, false));
                out.put("IssuerURL", baseUrl() + "/issuer");
                out.put("LoginURL", baseUrl() + "/login");
                out.put("SeedData", seed(card));
                out.put("MaxAppFailues", card.maxFailures);
                out.put("ReActivationURL", baseUrl() + "/activation");
                out.put("DecoderURL", baseUrl() + "/decoder");
                out.put("EncoderURL", baseUrl() + "/encoder");
                out.put("ManagementURL", baseUrl() + "/management");
                out.put("Width", request.get("Width"));
                out.put("Height", request.get("Height"));
                out.put("ApplicationDisplayName", card.institution);
                break;
            case "ActivationStepThreeRequest":
                ok(out);
                out.put("XmlTemplate", template(card, templateRevisions.merge(card.code, 1, Integer::sum)));
                out.put("NameOnCard", card.name);
                out.put("UserFullName", card.name);
                out.put("IsDisplayUserName", "1");
                out.put("IsDisplayCompanyName", "1");
                out.put("IsDisplayUserPhoto", "0");
                out.put("BackgroundImage", png(card, 254, 160, true));
                out.put("IconOne", png(card, 64, 64, false));
                out.put("IconTwo", png(card, 32, 32, false));
                break;
            case "AccountCheckRequest":
                out.put("StatusCode", card.statusCode);
                out.put("StatusMessage", card.statusMessage);
                break;
            case "AutoRefreshActivationRequest":
                ok(out);
                out.put("SeedData", seed(card));
                break;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return out;
    }

    private String ticket(Card card) {
        return tickets.getOrDefault(card.code, "");
    }

    private static void ok(Map<String, String> out) {
        out.put("StatusCode", "0");
        out.put("StatusMessage", "OK");
    }

    /** The card of that code (dashes, spaces and case aside), read from the file on each call. */
    private Card find(String code) throws IOException {
        if (code == null) {
            return null;
        }
        String wanted = code.replace("-", "").replace(" ", "");
        List<String> lines = Files.readAllLines(cardsFile, StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (!f[0].trim().equalsIgnoreCase(wanted)) {
                continue;
            }
            Card card = new Card();
            card.code = f[0].trim();
            card.institution = f[1].trim();
            card.issuer = f[2].trim();
            card.name = f[3].trim();
            card.bin = f[4].trim();
            card.account = f[5].trim();
            card.expiry = expiry(f[6].trim());
            card.durationMonths = Integer.parseInt(f[7].trim());
            card.statusCode = f[8].trim();
            card.statusMessage = f[9].trim();
            card.maxFailures = f[10].trim();
            card.panels = f[11].trim().isEmpty() ? new String[0] : f[11].trim().split(",");
            return card;
        }
        return null;
    }

    /** MM/dd/yyyy as given, or relative to today: +3y, +20d, -5d, +6m. */
    static String expiry(String value) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        if (!value.startsWith("+") && !value.startsWith("-")) {
            return value;
        }
        Calendar calendar = Calendar.getInstance();
        int amount = Integer.parseInt(value.substring(0, value.length() - 1).replace("+", ""));
        char unit = value.charAt(value.length() - 1);
        calendar.add(unit == 'y' ? Calendar.YEAR : unit == 'm' ? Calendar.MONTH : Calendar.DATE, amount);
        return format.format(calendar.getTime());
    }

    /**
     * 1000 plain characters: the BIN at 0-6, the duration months at 29-31, the expiry at 31-41
     * and the account number at 951-958, random ones elsewhere; sent in the other alphabet.
     */
    private String seed(Card card) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            plain.append(PLAIN.charAt(random.nextInt(PLAIN.length())));
        }
        plain.replace(0, 6, card.bin);
        plain.replace(29, 31, String.format("%02d", card.durationMonths));
        plain.replace(31, 41, card.expiry);
        plain.replace(951, 958, card.account);
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            sent.append(SENT.charAt(PLAIN.indexOf(plain.charAt(i))));
        }
        return sent.toString();
    }

    private static String template(Card card, int revision) {
        StringBuilder xml = new StringBuilder();
        xml.append("<product UserFullName=\"").append(escape(card.name.replace(" ", "+")))
                .append("\" revision=\"").append(revision).append("\">");
        page(xml, "Welcome", "<h2>Welcome to " + escape(card.institution) + "</h2><p>Your " + escape(card.issuer)
                + " card is ready to use.</p>");
        page(xml, "Password", "<p>Enter your password to unlock your card.</p>");
        page(xml, "SelectPayment", "<p>Choose how you want to pay.</p>");
        page(xml, "Primary", "<p><mirivar datafield=\"MiriNumber\">0000 0000 0000 0000</mirivar></p>"
                + "<p>CVV <mirivar datafield=\"MiriCVV\">000</mirivar> Valid thru "
                + "<mirivar datafield=\"MiriExpireDate\">00/00</mirivar></p>"
                + "<p><span class=\"S01\">" + escape(card.name) + "</span></p>");
        page(xml, "Support", "<h2>" + escape(card.institution) + " support</h2><p>Questions about your card? Contact "
                + escape(card.issuer) + ".</p>");
        page(xml, "QRCode", "<p>Show this code at the checkout.</p>");
        for (String panel : card.panels) {
            page(xml, panel.trim(), "<h2>" + escape(panel.trim()) + "</h2><p>" + escape(card.issuer) + "</p>");
        }
        return xml.append("</product>").toString();
    }

    private static void page(StringBuilder xml, String panel, String html) {
        xml.append("<page panel=\"").append(panel).append("\" image=\"Image1\" icon=\"ICON1\"><html><body>")
                .append(html).append("</body></html></page>");
    }

    /** A solid image in the card's own colour (from its code), pale for backgrounds. */
    private static String png(Card card, int width, int height, boolean light) throws IOException {
        int hash = card.code.hashCode();
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = (hash >>> shift) & 0xFF;
            // strong colours for icons, pale ones that keep text readable for backgrounds
            channel = light ? 200 + channel % 56 : 40 + channel % 140;
            rgb |= channel << shift;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static String envelope(String method, Map<String, String> values) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP_ENV).append("\"><soap:Body><").append(method).append("Response xmlns=\"http://tempuri.org/\"><")
                .append(method).append("Result>");
        for (Map.Entry<String, String> e : values.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        return xml.append("</").append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
