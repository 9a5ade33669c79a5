// Stand-in for a ZVT payment terminal (a device, not rebuilt here): it lets the library and the
// console program run without one. JDK only; start it as
//     java stubs/ZVTTerminal.java [port [password [cardWaitMs]]]      (defaults 20007 000000 500)
// It listens on this machine only, takes one command on each connection (a thread per
// connection, so that an abort can come in while a payment waits for the card), answers it from
// what it was sent and what it keeps, and prints one line a command. There is no card, no host
// and no printer: the "card" is a fixed test card and receipts are sent to the cash register.

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZVTTerminal {

    static final String TERMINAL_ID = "52500123";
    static final String SOFTWARE_VERSION = "ZVT-STANDIN 1.0";
    static final byte[] ACK = {(byte) 0x80, 0x00, 0x00};
    static final byte[] REFUSED = {(byte) 0x84, (byte) 0x83, 0x00};
    // the test card "in the reader": PAN, expiry YYMM, card type 05 (girocard)
    static final String CARD_PAN = "6726000000001234";
    static final String CARD_EXPIRY = "2912";
    static final String CARD_NAME = "girocard";

    enum Kind { PAYMENT, PRE_AUTHORIZATION, BOOK_TOTAL, REVERSAL, PRE_AUTHORIZATION_REVERSAL, REFUND }

    static class Entry {
        final Kind kind;
        final int receiptNo;
        final long amount;
        boolean reversed;
        boolean open;

        Entry(Kind kind, int receiptNo, long amount) {
            this.kind = kind;
            this.receiptNo = receiptNo;
            this.amount = amount;
            this.open = kind == Kind.PRE_AUTHORIZATION;
        }
    }

    private final String password;
    private final long cardWaitMs;
    private volatile boolean registered;
    private volatile int config;
    private volatile int width = 24;
    private int receiptNo;
    private int trace;
    private final List<Entry> journal = new ArrayList<>();
    private List<String> lastMerchant = new ArrayList<>();
    private List<String> lastCustomer = new ArrayList<>();
    private int cardWaiting;
    private boolean abortRequested;

    ZVTTerminal(String password, long cardWaitMs) {
        this.password = password;
        this.cardWaitMs = cardWaitMs;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20007;
        ZVTTerminal terminal = new ZVTTerminal(args.length > 1 ? args[1] : "000000", args.length > 2 ? Long.parseLong(args[2]) : 500);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ZVT-Terminal (Stand-in) lauscht auf Port " + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> terminal.serve(socket)).start();
            }
        }
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---- one connection, one command ------------------------------------------------------

    class Session {
        final DataInputStream in;
        final OutputStream out;

        Session(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        byte[][] readFrame() throws IOException {
            byte[] head = new byte[3];
            in.readFully(head);
            int length = head[2] & 0xFF;
            if (length == 0xFF) {
                length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            }
            byte[] data = new byte[length];
            in.readFully(data);
            return new byte[][]{head, data};
        }

        void write(byte[] message) throws IOException {
            out.write(message);
            out.flush();
        }

        // the first answer: 80 00 00, then a pause so that the next message arrives on its own
        void ack() throws IOException {
            write(ACK);
            pause(100);
        }

        // every later message waits for the library's 80 00 00
        void send(byte[] message) throws IOException {
            write(message);
            byte[] answer = new byte[3];
            in.readFully(answer);
            if (!Arrays.equals(answer, ACK)) {
                throw new IOException("keine Quittung: " + hex(answer));
            }
        }

        void status(int code) throws IOException {
            if ((config & 0x08) != 0) {
                send(new byte[]{0x04, (byte) 0xFF, 0x01, (byte) code});
            }
        }

        void complete() throws IOException {
            send(new byte[]{0x06, 0x0F, 0x00});
        }

        void refuse(int code) throws IOException {
            send(new byte[]{0x06, 0x1E, 0x01, (byte) code});
        }

        void block(int type, List<String> lines) throws IOException {
            byte[] text = new byte[0];
            for (String line : lines) {
                text = concat(text, tlv(new byte[]{0x07}, ascii(line)));
            }
            byte[] content = concat(tlv(new byte[]{0x1F, 0x07}, new byte[]{(byte) type}), tlv(new byte[]{0x25}, text));
            send(frame(0x06, 0xD3, tlv(new byte[]{0x06}, content)));
        }

        void lines(List<String> lines, boolean customer) throws IOException {
            for (int i = 0; i < lines.size(); i++) {
                byte attribute = (byte) (customer && i == 0 ? 0x81 : 0x00);
                send(frame(0x06, 0xD1, concat(new byte[]{attribute}, ascii(lines.get(i)))));
            }
        }
    }

    void serve(Socket socket) {
        try (socket) {
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(120000);
            Session session = new Session(socket);
            byte[][] frame = session.readFrame();
            handle(session, (frame[0][0] & 0xFF) << 8 | frame[0][1] & 0xFF, frame[1]);
        } catch (EOFException e) {
            log("Verbindung vorzeitig beendet");
        } catch (IOException e) {
            log("Verbindung abgebrochen: " + e.getMessage());
        }
    }

    void handle(Session s, int command, byte[] data) throws IOException {
        List<Integer> withPassword = List.of(0x0600, 0x0501, 0x0630, 0x0631, 0x0650, 0x0610, 0x0620, 0x0F11, 0x0F12);
        if (withPassword.contains(command) && (data.length < 3 || !hex(Arrays.copyOf(data, 3)).equals(password))) {
            log(String.format("Kommando %04X: falsches Passwort, abgelehnt", command));
            s.write(REFUSED);
            return;
        }
        switch (command) {
            case 0x0600 -> registration(s, data);
            case 0x0501 -> statusEnquiry(s);
            case 0x0601 -> cardTransaction(s, Kind.PAYMENT, bmps(data, 0));
            case 0x0622 -> cardTransaction(s, Kind.PRE_AUTHORIZATION, bmps(data, 0));
            case 0x0631 -> cardTransaction(s, Kind.REFUND, bmps(data, 3));
            case 0x0624 -> bookTotal(s, bmps(data, 0));
            case 0x0625 -> preAuthorizationReversal(s, bmps(data, 0));
            case 0x0630 -> reversal(s, bmps(data, 3));
            case 0x0650 -> totals(s, true);
            case 0x0610 -> totals(s, false);
            case 0x0620 -> repeatReceipt(s, data[data.length - 1]);
            case 0x0F11 -> systemConfiguration(s);
            case 0x0F12 -> emvConfiguration(s);
            case 0x0670 -> diagnosis(s, data[data.length - 1]);
            case 0x06E0 -> displayText(s, data);
            case 0x06F0, 0x0F19 -> displayImage(s, command, data);
            // Nothing is restarted in this stub: registration, configuration byte, receipt width,
            // journal and counters all stay as they were, and only the log line is written.
            case 0x0618 -> {
                s.ack();
                s.complete();
                log("Reset: Terminal startet neu");
            }
            case 0x0602 -> {
                synchronized (this) {
                    registered = false;
                    config = 0;
                    width = 24;
                }
                s.write(ACK);
                log("Abmeldung: Registrierung vergessen");
            }
            case 0x06B0 -> {
                synchronized (this) {
                    if (cardWaiting > 0) {
                        abortRequested = true;
                        notifyAll();
                    }
                }
                s.write(ACK);
                log("Abbruch angefordert");
            }
            default -> {
                log(String.format("Kommando %04X unbekannt, abgelehnt", command));
                s.write(REFUSED);
            }
        }
    }

    // ---- the commands ------------------------------------------------------------------------

    void registration(Session s, byte[] data) throws IOException {
        int newConfig = data[3] & 0xFF;
        int newWidth = 24;
        // TLV container 06 after password, config byte and currency code; its tag 12 holds the width
        int[] container = readTlv(data, 6, data.length);
        for (int[] entry = container == null ? null : readTlv(data, container[1], container[2]); entry != null;
             entry = readTlv(data, entry[2], container[2])) {
            if (entry[0] == 0x12 && entry[2] - entry[1] == 1) {
                newWidth = Integer.parseInt(String.format("%02x", data[entry[1]] & 0xFF));
            }
        }
        synchronized (this) {
            registered = true;
            config = newConfig;
            width = newWidth;
        }
        log(String.format("Registrierung: Konfigurationsbyte %02X, Belegbreite %d", newConfig, newWidth));
        s.ack();
        s.send(frame(0x06, 0x0F, concat(new byte[]{0x19, 0x00, 0x29}, bcd(TERMINAL_ID), new byte[]{0x49, 0x09, 0x78})));
    }

    void statusEnquiry(Session s) throws IOException {
        // The status depends only on whether a registration came in since start or the last
        // log-off; a real terminal reports its actual state.
        int status = registered ? 0x00 : 0x6B;
        log(String.format("Statusabfrage: Status %02X", status));
        s.ack();
        String length = String.format("%03d", SOFTWARE_VERSION.length());
        byte[] lll = new byte[3];
        for (int i = 0; i < 3; i++) {
            lll[i] = (byte) (0xF0 | length.charAt(i) - '0');
        }
        s.send(frame(0x06, 0x0F, concat(lll, ascii(SOFTWARE_VERSION), new byte[]{(byte) status})));
    }

    void cardTransaction(Session s, Kind kind, Map<Integer, String> bmps) throws IOException {
        long amount = bmps.containsKey(0x04) ? Long.parseLong(bmps.get(0x04)) : 0;
        s.ack();
        synchronized (this) {
            cardWaiting++;
        }
        boolean card;
        try {
            s.status(0x0A); // Karte einstecken oder vorhalten
        } finally {
            card = waitForCard();
        }
        if (!card) {
            log(kind + " " + euro(amount) + " EUR: abgebrochen");
            s.refuse(0x6C);
            return;
        }
        s.status(0x0E); // Vorgang wird bearbeitet
        success(s, kind, amount, bmps.getOrDefault(0x19, "40"));
    }

    /**
     * There is no card reader in this stub: the wait counts as a presented card once cardWaitMs
     * passes, and fails only when an abort arrived meanwhile, whereas a real terminal waits for an
     * actual card.
     */
    synchronized boolean waitForCard() {
        long end = System.currentTimeMillis() + cardWaitMs;
        try {
            while (!abortRequested && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean aborted = abortRequested;
        if (--cardWaiting == 0) {
            abortRequested = false;
        }
        return !aborted;
    }

    void bookTotal(Session s, Map<Integer, String> bmps) throws IOException {
        long amount = Long.parseLong(bmps.getOrDefault(0x04, "0"));
        Entry preAuthorization = find(Kind.PRE_AUTHORIZATION, bmps.get(0x87));
        s.ack();
        if (preAuthorization == null || !preAuthorization.open || amount > preAuthorization.amount) {
            log("Buchung " + euro(amount) + " EUR zu Beleg " + bmps.get(0x87) + ": abgelehnt");
            s.refuse(0xB7);
            return;
        }
        preAuthorization.open = false;
        success(s, Kind.BOOK_TOTAL, amount, bmps.getOrDefault(0x19, "40"));
    }

    void preAuthorizationReversal(Session s, Map<Integer, String> bmps) throws IOException {
        Entry preAuthorization = find(Kind.PRE_AUTHORIZATION, bmps.get(0x87));
        s.ack();
        if (preAuthorization == null || !preAuthorization.open) {
            log("Storno Vorautorisierung zu Beleg " + bmps.get(0x87) + ": abgelehnt");
            s.refuse(0xB5);
            return;
        }
        preAuthorization.open = false;
        success(s, Kind.PRE_AUTHORIZATION_REVERSAL, preAuthorization.amount, bmps.getOrDefault(0x19, "40"));
    }

    void reversal(Session s, Map<Integer, String> bmps) throws IOException {
        long amount = Long.parseLong(bmps.getOrDefault(0x04, "0"));
        Entry payment = find(Kind.PAYMENT, bmps.get(0x87));
        if (payment == null) {
            payment = find(Kind.BOOK_TOTAL, bmps.get(0x87));
        }
        int refusal = payment == null ? 0xB5 : payment.reversed ? 0xB4 : payment.amount != amount ? 0x40 : 0;
        s.ack();
        if (refusal != 0) {
            log(String.format("Storno zu Beleg %s: abgelehnt (%02X)", bmps.get(0x87), refusal));
            s.refuse(refusal);
            return;
        }
        payment.reversed = true;
        success(s, Kind.REVERSAL, amount, bmps.getOrDefault(0x19, "40"));
    }

    // the success answer of a card transaction: status information, receipts, completion
    void success(Session s, Kind kind, long amount, String paymentType) throws IOException {
        // Approval is unconditional here: no host is asked, so a transaction that reaches this
        // method is never declined, unlike on a real terminal, whose host may refuse it.
        Entry entry;
        int traceNo;
        int receiptWidth;
        synchronized (this) {
            entry = new Entry(kind, ++receiptNo, amount);
            traceNo = ++trace;
            journal.add(entry);
            receiptWidth = width;
        }
        LocalDateTime now = LocalDateTime.now();
        String time = String.format("%02d%02d%02d", now.getHour(), now.getMinute(), now.getSecond());
        String date = String.format("%02d%02d", now.getMonthValue(), now.getDayOfMonth());
        String receipt = String.format("%04d", entry.receiptNo);
        String traceText = String.format("%06d", traceNo);
        s.send(frame(0x04, 0x0F, concat(
                new byte[]{0x27, 0x00, 0x04}, bcd(String.format("%012d", amount)),
                new byte[]{0x0B}, bcd(traceText), new byte[]{0x0C}, bcd(time), new byte[]{0x0D}, bcd(date),
                new byte[]{0x0E}, bcd(CARD_EXPIRY), new byte[]{0x19}, bcd(paymentType),
                new byte[]{0x22, (byte) 0xF0, (byte) (0xF0 | CARD_PAN.length() / 2)}, bcd(CARD_PAN),
                new byte[]{0x29}, bcd(TERMINAL_ID), new byte[]{0x49, 0x09, 0x78, (byte) 0x87}, bcd(receipt),
                new byte[]{(byte) 0x8A, 0x05, (byte) 0x8B, (byte) 0xF0, (byte) (0xF0 | CARD_NAME.length())}, ascii(CARD_NAME))));

        String title = switch (kind) {
            case PAYMENT -> "ZAHLUNG";
            case PRE_AUTHORIZATION -> "VORAUTORISIERUNG";
            case BOOK_TOTAL -> "BUCHUNG";
            case REVERSAL -> "STORNO";
            case PRE_AUTHORIZATION_REVERSAL -> "STORNO VORAUTORISIERUNG";
            case REFUND -> "GUTSCHRIFT";
        };
        List<String> body = List.of(title, line("BETRAG EUR", euro(amount), receiptWidth), line("BELEG-NR.", receipt, receiptWidth),
                line("TRACE-NR.", traceText, receiptWidth), line("DATUM", date.substring(2) + "." + date.substring(0, 2) + "." + now.getYear(), receiptWidth),
                line("TERMINAL-ID", TERMINAL_ID, receiptWidth), line("KARTE", CARD_NAME.toUpperCase(), receiptWidth));
        List<String> merchant = new ArrayList<>(List.of("HAENDLERBELEG"));
        merchant.addAll(body);
        merchant = fit(merchant, receiptWidth);
        List<String> customer = new ArrayList<>(List.of("KUNDENBELEG"));
        customer.addAll(body);
        customer = fit(customer, receiptWidth);
        synchronized (this) {
            lastMerchant = merchant;
            lastCustomer = customer;
        }
        if ((config & 0x02) != 0) {
            s.block(1, merchant);
            s.block(2, customer);
        }
        s.complete();
        log(kind + " " + euro(amount) + " EUR: Beleg " + receipt + ", Trace " + traceText);
    }

    void totals(Session s, boolean endOfDay) throws IOException {
        long total = 0;
        int count = 0;
        int traceNo;
        int receiptWidth;
        synchronized (this) {
            for (Entry entry : journal) {
                if (entry.reversed) {
                    continue;
                }
                if (entry.kind == Kind.PAYMENT || entry.kind == Kind.BOOK_TOTAL) {
                    total += entry.amount;
                    count++;
                } else if (entry.kind == Kind.REFUND) {
                    total -= entry.amount;
                    count++;
                }
            }
            traceNo = ++trace;
            receiptWidth = width;
        }
        LocalDateTime now = LocalDateTime.now();
        s.ack();
        s.send(frame(0x04, 0x0F, concat(new byte[]{0x27, 0x00, 0x04}, bcd(String.format("%012d", Math.abs(total))),
                new byte[]{0x0B}, bcd(String.format("%06d", traceNo)),
                new byte[]{0x0C}, bcd(String.format("%02d%02d%02d", now.getHour(), now.getMinute(), now.getSecond())),
                new byte[]{0x0D}, bcd(String.format("%02d%02d", now.getMonthValue(), now.getDayOfMonth())))));
        if ((config & 0x04) != 0) {
            s.block(3, fit(List.of(endOfDay ? "TAGESABSCHLUSS" : "UMSATZDATEN", line("ANZAHL", String.valueOf(count), receiptWidth),
                    line("SUMME EUR", (total < 0 ? "-" : "") + euro(Math.abs(total)), receiptWidth),
                    line("TRACE-NR.", String.format("%06d", traceNo), receiptWidth)), receiptWidth));
        }
        s.complete();
        if (endOfDay) {
            synchronized (this) {
                journal.clear();
            }
        }
        log((endOfDay ? "Tagesabschluss" : "Umsatzdaten") + ": " + count + " Umsaetze, Summe " + euro(total) + " EUR");
    }

    void repeatReceipt(Session s, byte action) throws IOException {
        List<String> merchant;
        List<String> customer;
        synchronized (this) {
            merchant = action == 3 ? List.of() : lastMerchant;
            customer = action == 2 ? List.of() : lastCustomer;
        }
        s.ack();
        if ((config & 0x02) != 0) {
            s.lines(merchant, false);
            s.lines(customer, true);
        }
        s.complete();
        log("Belegwiederholung: " + merchant.size() + " Haendler-, " + customer.size() + " Kundenzeilen");
    }

    void systemConfiguration(Session s) throws IOException {
        s.ack();
        if ((config & 0x04) != 0) {
            s.block(3, fit(List.of("SYSTEMKONFIGURATION", line("TERMINAL-ID", TERMINAL_ID, width), "SOFTWARE " + SOFTWARE_VERSION,
                    line("KONFIGURATION", String.format("%02X", config), width), line("BELEGBREITE", String.valueOf(width), width)), width));
        }
        s.complete();
        log("Systemkonfiguration gedruckt");
    }

    void emvConfiguration(Session s) throws IOException {
        s.ack();
        if ((config & 0x04) != 0) {
            // The list is fixed text in this stub, not read from any stored card-application
            // configuration as on a real terminal.
            s.lines(fit(List.of("EMV-KONFIGURATION", "GIROCARD", "MAESTRO", "V PAY", "MASTERCARD", "VISA"), width), false);
        }
        s.complete();
        log("EMV-Konfiguration gedruckt");
    }

    void diagnosis(Session s, byte action) throws IOException {
        String[] kinds = {"LEITUNGSDIAGNOSE", "ERWEITERTE DIAGNOSE", "KONFIGURATIONSDIAGNOSE", "EMV-DIAGNOSE", "EP2-KONFIGURATION"};
        s.ack();
        if (action < 1 || action > kinds.length) {
            log("Diagnose " + action + ": unbekannt, abgelehnt");
            s.refuse(0x83);
            return;
        }
        s.status(0x0E);
        if ((config & 0x04) != 0) {
            // No diagnosis is run in this stub; the printed result always reads OK.
            s.lines(fit(List.of(kinds[action - 1], line("TERMINAL-ID", TERMINAL_ID, width),
                    line("REGISTRIERT", registered ? "JA" : "NEIN", width), "ERGEBNIS: OK"), width), false);
        }
        s.complete();
        log("Diagnose: " + kinds[action - 1]);
    }

    /**
     * The text only reaches the console log, as this stub has no display; the acknowledgement goes
     * out at once, before any text is looked at.
     */
    void displayText(Session s, byte[] data) throws IOException {
        s.write(ACK);
        for (int i = 0; i + 2 < data.length && (data[i] & 0xFF) != 0xF9; ) {
            int length = (data[i + 1] & 0x0F) * 10 + (data[i + 2] & 0x0F);
            int end = Math.min(data.length, i + 3 + length);
            log("Anzeige Zeile " + (data[i] & 0x0F) + ": " + new String(data, i + 3, end - i - 3, StandardCharsets.ISO_8859_1));
            i = end;
        }
    }

    /**
     * Only the nested length fields are checked against the data size; no image is decoded or
     * shown, as this stub has no display.
     */
    void displayImage(Session s, int command, byte[] data) {
        // offsets of the nested two-byte lengths (high byte first) and how many bytes follow each
        int[][] lengths = command == 0x06F0 ? new int[][]{{6, 8}, {10, 12}} : new int[][]{{2, 4}, {8, 10}, {18, 20}, {25, 27}};
        boolean agree = data.length >= lengths[lengths.length - 1][1];
        for (int i = 0; agree && i < lengths.length; i++) {
            agree = ((data[lengths[i][0]] & 0xFF) << 8 | data[lengths[i][0] + 1] & 0xFF) == data.length - lengths[i][1];
        }
        try {
            s.write(agree ? ACK : REFUSED);
        } catch (IOException e) {
            log("Verbindung abgebrochen: " + e.getMessage());
        }
        log(agree ? String.format("Bild (%04X) angezeigt: %d Bytes", command, data.length - lengths[lengths.length - 1][1])
                : String.format("Bild (%04X): Laengen passen nicht, abgelehnt", command));
    }

    // ---- helpers ------------------------------------------------------------------------------

    synchronized Entry find(Kind kind, String receipt) {
        for (Entry entry : journal) {
            if (entry.kind == kind && receipt != null && entry.receiptNo == Integer.parseInt(receipt)) {
                return entry;
            }
        }
        return null;
    }

    // the BMPs of a request from the given offset: 04 amount, 19 payment type, 87 receipt number, 49 currency
    static Map<Integer, String> bmps(byte[] data, int from) {
        // Unlike a real terminal, which knows the length of every BMP, this stub stops parsing at
        // the first tag other than these four, so any BMP after it goes unread.
        Map<Integer, String> bmps = new HashMap<>();
        for (int i = from; i < data.length; ) {
            int tag = data[i] & 0xFF;
            int length = switch (tag) {
                case 0x04 -> 6;
                case 0x19 -> 1;
                case 0x87, 0x49 -> 2;
                default -> -1;
            };
            if (length < 0 || i + 1 + length > data.length) {
                break;
            }
            bmps.put(tag, hex(Arrays.copyOfRange(data, i + 1, i + 1 + length)));
            i += 1 + length;
        }
        return bmps;
    }

    // one TLV entry at offset i, before end: {tag, value start, value end}, or null when cut short
    static int[] readTlv(byte[] data, int i, int end) {
        if (i + 2 > end) {
            return null;
        }
        int tag = data[i] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            tag = tag << 8 | data[++i] & 0xFF;
        }
        int length = ++i < end ? data[i++] & 0xFF : end;
        if (length >= 0x81) {
            int bytes = length - 0x80;
            for (length = 0; bytes-- > 0 && i < end; ) {
                length = length << 8 | data[i++] & 0xFF;
            }
        }
        return i + length > end ? null : new int[]{tag, i, i + length};
    }

    static byte[] tlv(byte[] tag, byte[] value) {
        int n = value.length;
        byte[] length = n < 0x80 ? new byte[]{(byte) n} : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n}
                : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(tag, length, value);
    }

    static byte[] frame(int cls, int instr, byte[] data) {
        byte[] head = data.length < 0xFF ? new byte[]{(byte) cls, (byte) instr, (byte) data.length}
                : new byte[]{(byte) cls, (byte) instr, (byte) 0xFF, (byte) data.length, (byte) (data.length >> 8)};
        return concat(head, data);
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] part : parts) {
            n += part.length;
        }
        byte[] all = new byte[n];
        int i = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, i, part.length);
            i += part.length;
        }
        return all;
    }

    static byte[] bcd(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static String euro(long cents) {
        return cents / 100 + "," + String.format("%02d", cents % 100);
    }

    // label left, value right, within the receipt width
    static String line(String label, String value, int width) {
        int gap = Math.max(1, width - label.length() - value.length());
        return label + " ".repeat(gap) + value;
    }

    static List<String> fit(List<String> lines, int width) {
        List<String> fitted = new ArrayList<>();
        for (String line : lines) {
            fitted.add(line.length() > width ? line.substring(0, width) : line);
        }
        return fitted;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
