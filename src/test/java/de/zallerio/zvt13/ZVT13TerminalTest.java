/*
 * Runs ZVT13's calls and the console program end to end. They run against a terminal process that
 * the class starts once from stubs/ZVTTerminal.java, and against one-connection server sockets
 * inside single tests that send scripted hex answers. All tests share that one process, so its
 * stored totals carry over, and tests that check totals first run endOfDay to clear them. What the
 * terminal prints is gathered in terminalOutput and checked by polling through terminalPrinted.
 * Card calls use one payment type and synchronise on the card prompt that the terminal sends as
 * intermediate status.
 */
package de.zallerio.zvt13;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTDiagnosisObject;
import de.zallerio.zvt13.Objects.ZVTEndOfDayObject;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTRegistrationObject;
import de.zallerio.zvt13.Objects.ZVTStatusObject;
import de.zallerio.zvt13.enums.ConfigByteEnum;
import de.zallerio.zvt13.enums.DiagnosisEnums;
import de.zallerio.zvt13.enums.PaymentTypeEnum;
import de.zallerio.zvt13.enums.RepeatReceiptActionEnums;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every call of ZVT13, and the console program, against the stand-in terminal
 * stubs/ZVTTerminal.java, started as the README starts it on a free port of this machine.
 */
class ZVT13TerminalTest {

    /**
     * The payment type used by every card call in these tests.
     */
    private static final byte TYPE = PaymentTypeEnum.TERMINAL_ENTSCHEIDET_OHNE_GELDKARTE.TYPE;
    /**
     * The intermediate status text sent while the terminal waits for a card; aborts wait for it,
     * and status lists are compared against it.
     */
    private static final String CARD_PROMPT = "Karte einstecken oder vorhalten";

    private static Process terminal;
    private static int port;
    /**
     * Written by the copier thread while tests read it, hence a copy-on-write list; it is never
     * cleared, so lines from earlier tests stay in it.
     */
    private static final List<String> terminalOutput = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startTerminal() throws Exception {
        // Binding port 0 and closing again yields a port that was free a moment ago, which the
        // terminal process then binds.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The running JVM's own java binary starts the terminal as a single-file source program;
        // merging stderr keeps every line in the one stream read below.
        terminal = new ProcessBuilder(java, "stubs/ZVTTerminal.java", String.valueOf(port), "000000", "1000")
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(terminal.getInputStream(), StandardCharsets.UTF_8));
        String first = reader.readLine();
        // Waiting for the first line makes sure the terminal is listening before any test
        // connects.
        assertTrue(first != null && first.contains("lauscht auf Port " + port), "stand-in did not start: " + first);
        // The rest of the output is drained continuously so the process never blocks on a full
        // pipe; as a daemon, the thread does not keep the JVM alive.
        Thread copier = new Thread(() -> reader.lines().forEach(terminalOutput::add));
        copier.setDaemon(true);
        copier.start();
    }

    @AfterAll
    static void stopTerminal() {
        terminal.destroy();
    }

    private static ZVT13 zvt(String password) throws ZVTException {
        return new ZVT13("localhost", port, password, 24, 60000, false);
    }

    /**
     * Connects to a one-off server socket of the test instead of the shared terminal process.
     */
    private static ZVT13 zvtOn(ServerSocket server) throws ZVTException {
        return new ZVT13("localhost", server.getLocalPort(), "000000", 24, 60000, false);
    }

    /** A cash register that prints the receipts itself, with intermediate status from the terminal (0xBE). */
    private static ZVT13 registered(List<String> statusSeen) throws Exception {
        ZVT13 zvt = zvt("000000");
        // The listener goes on before registration, and the assertion below fails the test at once
        // if the terminal refuses.
        zvt.addIntermediateStatusInformationListener(statusSeen::add);
        assertTrue(zvt.registration(true, false).isRegistrationStatus());
        return zvt;
    }

    private static ZVT13 registered() throws Exception {
        return registered(new ArrayList<>());
    }

    private static int receiptNo(ZVTObject result) {
        // The receipt number text is read as decimal, so "0027" gives 27.
        return Integer.parseInt(result.getZVTResponseObject().getReceiptNr());
    }

    private static boolean terminalPrinted(String text) throws InterruptedException {
        // Up to 50 tries 20 ms apart, about one second, because output arrives through the copier
        // thread. A matching line from any earlier test also counts.
        for (int i = 0; i < 50; i++) {
            if (terminalOutput.stream().anyMatch(line -> line.contains(text))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    void registrationWithFlagsOrConfigByteAndARefusedPassword() throws Exception {
        ZVTRegistrationObject byFlags = zvt("000000").registration(true, false);
        assertTrue(byFlags.isRegistrationStatus());
        assertEquals("52500123", byFlags.getTerminalID());
        assertEquals("Registration successfull", byFlags.getMessage());
        assertTrue(terminalPrinted("Konfigurationsbyte BE, Belegbreite 24"));

        ZVTRegistrationObject byEnum = zvt("000000").registration(ConfigByteEnum.X_86_PRINT_BY_POS_ADMIN_RECEIPT_BY_POS);
        assertTrue(byEnum.isRegistrationStatus());
        assertTrue(terminalPrinted("Konfigurationsbyte 86"));

        // A password other than the "000000" the terminal was started with is refused, and the
        // result reports it rather than throwing.
        ZVTRegistrationObject refused = zvt("123456").registration(true, false);
        assertFalse(refused.isRegistrationStatus());
        assertEquals("Funktion nicht möglich", refused.getMessage());
    }

    @Test
    void statusEnquiryFollowsRegistrationAndLogoff() throws Exception {
        ZVT13 zvt = registered();
        ZVTStatusObject ready = zvt.statusEnquiry();
        assertTrue(ready.isTerminalStatus());
        assertEquals("00", ready.getStatusCode());
        assertEquals("ZVT-STANDIN 1.0", ready.getTerminalsoftware());

        zvt.logoff();
        // After logoff the same instance asks again, and the terminal answers with status 6b.
        ZVTStatusObject loggedOff = zvt.statusEnquiry();
        assertFalse(loggedOff.isTerminalStatus());
        assertEquals("6b", loggedOff.getStatusCode());
        assertEquals("Funktion deaktiviert (Nicht registriert)", loggedOff.getStatusMessage());
    }

    @Test
    void paymentReportsStatusDetailsAndReceipts() throws Exception {
        List<String> status = new CopyOnWriteArrayList<>();
        ZVTObject payment = registered(status).authorization("1250", TYPE, null);
        assertTrue(payment.isTransactionStatus());
        assertEquals("00", payment.getTransactionCode());
        // The exact list shows that the payment sent these two texts, in this order, and none
        // besides.
        assertEquals(List.of(CARD_PROMPT, "Vorgang wird bearbeitet bitte warten..."), status);
        assertEquals("000000001250", payment.getZVTResponseObject().getBetrag());
        assertEquals("girocard", ZVTConfig.ZVTCard(payment.getZVTResponseObject().getCardType()));
        assertTrue(payment.getCustomerReceipt().startsWith("KUNDENBELEG\nZAHLUNG\n"));
        assertTrue(payment.getCustomerReceipt().contains("12,50"));
        assertTrue(payment.getMerchantReceipt().startsWith("HAENDLERBELEG\n"));
        assertTrue(payment.getMerchantReceipt().contains(String.format("%04d", receiptNo(payment))));
    }

    @Test
    void preAuthorizationThenBookTotalWithinTheReservedAmount() throws Exception {
        ZVT13 zvt = registered();
        ZVTObject reserved = zvt.preAuthorization("5000", null, null);
        assertTrue(reserved.isTransactionStatus());

        // More than the reserved 5000 is refused; the smaller 4200 is then booked against the same
        // receipt number.
        ZVTObject tooMuch = zvt.bookTotal("6000", receiptNo(reserved), TYPE, null);
        assertFalse(tooMuch.isTransactionStatus());
        assertEquals("Vorautorisierung falsch oder Betrag falsch", tooMuch.getError());

        ZVTObject booked = zvt.bookTotal("4200", receiptNo(reserved), TYPE, null);
        assertTrue(booked.isTransactionStatus());
        assertEquals("000000004200", booked.getZVTResponseObject().getBetrag());
        assertTrue(booked.getCustomerReceipt().contains("BUCHUNG"));
    }

    @Test
    void preAuthorizationReversalReleasesTheReservation() throws Exception {
        ZVT13 zvt = registered();
        ZVTObject reserved = zvt.preAuthorization("3000", null, null);
        ZVTObject released = zvt.preAuthorizationReversal("3000", receiptNo(reserved), TYPE, null);
        assertTrue(released.isTransactionStatus());
        assertTrue(released.getMerchantReceipt().contains("STORNO VORAUTORISIERUNG"));
        // Once released, the reservation can no longer be booked.
        assertFalse(zvt.bookTotal("3000", receiptNo(reserved), TYPE, null).isTransactionStatus());
    }

    @Test
    void reversalOfAPaymentAndOfAnUnknownReceipt() throws Exception {
        ZVT13 zvt = registered();
        ZVTObject payment = zvt.authorization("990", TYPE, null);
        ZVTObject reversal = zvt.reversal("990", receiptNo(payment), TYPE, null);
        assertTrue(reversal.isTransactionStatus());
        assertTrue(reversal.getCustomerReceipt().contains("STORNO"));

        // A receipt number the terminal never issued gives code b5 instead of an exception.
        ZVTObject unknown = zvt.reversal("990", 9999, TYPE, null);
        assertFalse(unknown.isTransactionStatus());
        assertEquals("b5", unknown.getTransactionCode());
        assertEquals("Storno nicht möglich", unknown.getError());
    }

    @Test
    void refundIsPaidOut() throws Exception {
        ZVTObject refund = registered().refund("300", TYPE, null);
        assertTrue(refund.isTransactionStatus());
        assertEquals("000000000300", refund.getZVTResponseObject().getBetrag());
        assertTrue(refund.getCustomerReceipt().contains("GUTSCHRIFT"));
    }

    /**
     * Lets each lambda throw checked exceptions while the loop runs it like the others.
     */
    interface Call {
        ZVTObject run(ZVT13 zvt) throws Exception;
    }

    /** Starts the call, aborts once the card prompt reached the listener, and returns the call's result. */
    private static ZVTObject abortWhileWaitingForTheCard(Call call) throws Exception {
        CountDownLatch prompted = new CountDownLatch(1);
        // The call runs on another thread, so the status list handed in is synchronized.
        ZVT13 zvt = registered(Collections.synchronizedList(new ArrayList<>()));
        zvt.addIntermediateStatusInformationListener(message -> {
            if (message.equals(CARD_PROMPT)) {
                prompted.countDown();
            }
        });
        // Checked exceptions are wrapped so the future completes exceptionally, and get then
        // rethrows them as an ExecutionException.
        CompletableFuture<ZVTObject> result = CompletableFuture.supplyAsync(() -> {
            try {
                return call.run(zvt);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // abort is sent only after the card prompt arrived, that is, while the call waits for the
        // card; the ten-second bounds keep a stuck call from hanging the test.
        assertTrue(prompted.await(10, TimeUnit.SECONDS));
        zvt.abort();
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void abortEndsAPaymentAndARefundThatWaitForTheCard() throws Exception {
        for (Call call : List.<Call>of(zvt -> zvt.authorization("2000", TYPE, null), zvt -> zvt.refund("2000", TYPE, null))) {
            ZVTObject aborted = abortWhileWaitingForTheCard(call);
            assertFalse(aborted.isTransactionStatus());
            assertEquals("6c", aborted.getTransactionCode());
            assertEquals("Abbruch durch Timeout oder Taste", aborted.getError());
        }
    }

    @Test
    void endOfDayTotalsTheDaysPayments() throws Exception {
        ZVT13 zvt = registered();
        // Clears the totals left by earlier tests, so only the two payments below count: 1000 +
        // 275 = 1275 cents, reported as "12.75".
        zvt.endOfDay();
        zvt.authorization("1000", TYPE, null);
        zvt.authorization("275", TYPE, null);
        ZVTEndOfDayObject endOfDay = zvt.endOfDay();
        assertTrue(endOfDay.isTransactionStatus());
        assertEquals("12.75", endOfDay.getTotalEoDAmountString());
        assertEquals(12.75, endOfDay.getTotalEoDAmountDouble());
        assertTrue(endOfDay.getMerchantReceipt().contains("TAGESABSCHLUSS"));
        // A second end of day right after the first has nothing left to total.
        assertEquals("0.00", zvt.endOfDay().getTotalEoDAmountString());
    }

    @Test
    void turnoverTotalsKeepTheJournal() throws Exception {
        ZVT13 zvt = registered();
        zvt.endOfDay();
        zvt.authorization("700", TYPE, null);
        ZVTEndOfDayObject turnover = zvt.turnoverTotals();
        assertEquals("7.00", turnover.getTotalEoDAmountString());
        assertTrue(turnover.getMerchantReceipt().contains("UMSATZDATEN"));
        // Unlike endOfDay, turnover totals leave the journal as it is, so a second call still
        // reports 7.00.
        assertEquals("7.00", zvt.turnoverTotals().getTotalEoDAmountString());
    }

    @Test
    void repeatReceiptPrintsTheLastTransactionAgain() throws Exception {
        ZVT13 zvt = registered();
        ZVTObject payment = zvt.authorization("4711", TYPE, null);
        ZVTObject repeated = zvt.repeatReceipt(RepeatReceiptActionEnums.LAST_RECEIPTS.ACTION);
        assertTrue(repeated.isTransactionStatus());
        assertTrue(repeated.getCustomerReceipt().contains("KUNDENBELEG"));
        assertTrue(repeated.getCustomerReceipt().contains("47,11"));
        assertTrue(repeated.getMerchantReceipt().contains("HAENDLERBELEG"));
        assertTrue(repeated.getMerchantReceipt().contains(String.format("%04d", receiptNo(payment))));
        // With a refused password the repeat is reported as failed.
        assertFalse(zvt("123456").repeatReceipt(RepeatReceiptActionEnums.LAST_RECEIPTS.ACTION).isTransactionStatus());
    }

    @Test
    void systemAndEmvConfigurationArePrinted() throws Exception {
        ZVT13 zvt = registered();
        String system = zvt.printSystemConfig();
        assertTrue(system.startsWith("SYSTEMKONFIGURATION\n"));
        assertTrue(system.contains("52500123"));
        assertTrue(zvt.printEMVConfig().contains("\nGIROCARD"));
    }

    @Test
    void displayTextShowsTheLinesAndRefusesNone() throws Exception {
        ZVT13 zvt = zvt("000000");
        zvt.displayText(new String[]{"Willkommen", "Bitte Karte bereithalten"});
        assertTrue(terminalPrinted("Anzeige Zeile 1: Willkommen"));
        assertTrue(terminalPrinted("Anzeige Zeile 2: Bitte Karte bereithalten"));
        // an umlaut takes one byte, so the line after it is read where it starts
        zvt.displayText(new String[]{"Schöne Grüße", "Auf Wiedersehen"});
        assertTrue(terminalPrinted("Anzeige Zeile 2: Auf Wiedersehen"));
        // An empty line array throws ZVTException before anything reaches the terminal.
        assertThrows(ZVTException.class, () -> zvt.displayText(new String[0]));
    }

    @Test
    void displayImageOfBothKinds(@TempDir Path dir) throws Exception {
        // lengths of two hex digits, of three, and ones that reach four
        for (int size : new int[]{100, 300, 4090}) {
            File image = dir.resolve("logo" + size + ".bmp").toFile();
            byte[] content = new byte[size];
            for (int i = 0; i < content.length; i++) {
                // The cast wraps, so the bytes run 0 to 255 and then start again at 0.
                content[i] = (byte) i;
            }
            Files.write(image.toPath(), content);
            ZVT13 zvt = zvt("000000");
            zvt.displayImageNormal(image.getPath());
            assertTrue(terminalPrinted("Bild (06F0) angezeigt: " + size + " Bytes"), "06F0 " + size);
            zvt.displayImageIngenico(image.getPath());
            assertTrue(terminalPrinted("Bild (0F19) angezeigt: " + size + " Bytes"), "0F19 " + size);
        }
    }

    @Test
    void diagnosisOfKnownAndUnknownActions() throws Exception {
        ZVT13 zvt = registered();
        assertTrue(zvt.diagnosis(DiagnosisEnums.LINE_DIAGNOSIS.ACTION).contains("LEITUNGSDIAGNOSE"));

        ZVTDiagnosisObject emv = zvt.diagnosisNew(DiagnosisEnums.EMV_DIAGNOSIS.ACTION);
        assertTrue(emv.isDiagnosisStatus());
        assertEquals("Diagnose erfolgreich!", emv.getMessage());
        assertTrue(emv.getMerchantReceipt().contains("EMV-DIAGNOSE"));

        // 0x09 is not a known diagnosis action, and the terminal refuses it.
        ZVTDiagnosisObject unknown = zvt.diagnosisNew((byte) 0x09);
        assertFalse(unknown.isDiagnosisStatus());
        assertEquals("Funktion nicht möglich", unknown.getMessage());
    }

    @Test
    void rebootIsReportedAsDone() throws Exception {
        assertTrue(zvt("000000").rebootTerminal());
        assertTrue(terminalPrinted("Terminal startet neu"));
    }

    /**
     * A terminal for one connection on the given server: it reads the request, writes each answer
     * (hex) and, unless it is 80 00 00, waits for the library's 80 00 00 to it, then hangs up. The
     * result tells whether the library closed the connection within 3 s after that.
     */
    private static CompletableFuture<Boolean> terminalThatAnswers(ServerSocket server, String... answers) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept()) {
                // Any read that waits longer than 3 s throws SocketTimeoutException, which the
                // catch below turns into false.
                socket.setSoTimeout(3000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[3];
                in.readFully(header);
                // Reads the request as header plus LEN bytes; requests here stay under 0xff bytes
                // of data.
                in.readFully(new byte[header[2] & 0xFF]);
                for (String answer : answers) {
                    socket.getOutputStream().write(HexFormat.of().parseHex(answer));
                    if (!answer.equals("800000")) {
                        // For every answer other than an acknowledgement, the library's three-byte
                        // 80 00 00 must come back before the next answer is sent.
                        in.readFully(new byte[3]);
                    }
                }
                // Closing only the output sends end of stream to the library while the test can
                // still see whether the library closes its side: a read of -1.
                socket.shutdownOutput();
                return in.read() == -1;
            } catch (IOException e) {
                return false;
            }
        });
    }

    interface Step {
        void run(ZVT13 zvt) throws Exception;
    }

    @Test
    void aTerminalThatHangsUpEndsTheCallAndItsConnection() throws Exception {
        // With no answers the terminal hangs up right after the request, and each of these calls
        // must throw an IOException and close its socket.
        for (Step call : List.<Step>of(ZVT13::abort, ZVT13::logoff, ZVT13::endOfDay, zvt -> zvt.authorization("100", TYPE, null),
                zvt -> zvt.preAuthorization("100", null, null), zvt -> zvt.bookTotal("100", 1, TYPE, null),
                zvt -> zvt.preAuthorizationReversal("100", 1, TYPE, null))) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                CompletableFuture<Boolean> closed = terminalThatAnswers(server);
                assertThrows(IOException.class, () -> call.run(zvtOn(server)));
                assertTrue(closed.get(10, TimeUnit.SECONDS));
            }
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Boolean> closed = terminalThatAnswers(server);
            ZVTRegistrationObject registration = zvtOn(server).registration(true, false);
            assertFalse(registration.isRegistrationStatus());
            // Registration alone reports the hang-up in its result, with readMessage's text,
            // instead of throwing.
            assertEquals("Verbindung vom Terminal beendet", registration.getMessage());
            assertTrue(closed.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void aCompletionIsASuccessUnlessItsResultCodeSaysOtherwise() throws Exception {
        // behind the 80 00 00 in the same read; terminal ID and currency first; receipt number
        // 0027 before the result code; a result code 05 after receipt number 2700; no result code
        Object[][] cases = {
                {new String[]{"800000060f00"}, true},
                {new String[]{"800000", "060f082952500123490978"}, true},
                {new String[]{"800000", "060f058700272700"}, true},
                {new String[]{"800000", "060f058727002705"}, false},
                {new String[]{"800000", "060f03870042"}, true}};
        // Each case gets its own server socket, and the answers in the array are written
        // separately.
        for (Object[] c : cases) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                CompletableFuture<Boolean> closed = terminalThatAnswers(server, (String[]) c[0]);
                ZVTObject payment = zvtOn(server).authorization("100", TYPE, null);
                assertEquals(c[1], payment.isTransactionStatus(), String.join(" ", (String[]) c[0]));
                assertTrue(closed.get(10, TimeUnit.SECONDS));
            }
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            terminalThatAnswers(server, "800000", "060f03870042");
            // The booking must accept the same completion that the payment cases accept.
            assertTrue(zvtOn(server).bookTotal("100", 42, TYPE, null).isTransactionStatus());
        }
    }

    @Test
    void consoleProgramPaysTwoAmountsAndReportsAMistypedOne() throws Exception {
        // The real streams are saved here and put back in finally, even when main throws.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Host, port and password come first, then 1250, the rejected "12,50", 700, and an empty
        // line that ends the loop.
        String answers = "localhost\n" + port + "\n000000\n1250\n12,50\n700\n\n";
        try {
            System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
            // Autoflush and UTF-8 make the captured text complete, and let "ungültig" match.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            ZVTTest2.main(new String[0]);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String output = printed.toString(StandardCharsets.UTF_8);
        assertTrue(output.contains("Registriert, Terminal-ID: 52500123"), output);
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // exactly the number of successes: two matches give three parts.
        assertEquals(2, output.split("Zahlung erfolgreich", -1).length - 1, output);
        assertTrue(output.contains("Fehler: Betrag ist ungültig"), output);
        assertTrue(output.contains("BETRAG EUR          7,00"), output);
        assertTrue(output.contains("Status: " + CARD_PROMPT), output);
        assertTrue(output.contains("Abgemeldet."), output);
    }
}
