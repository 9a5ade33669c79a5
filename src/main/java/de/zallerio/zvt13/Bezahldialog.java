/*
 * Runs an interactive payment session on the console. It reads the host, port and cash register
 * password, registers through ZVT13, and then authorizes one amount per input line, printing the
 * status, the receipt number and both receipts. Intermediate status texts reach the console
 * through a listener that is added before registration. A failed registration ends the session
 * without logoff; an empty line or end of input ends the loop and logs off.
 */
package de.zallerio.zvt13;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTRegistrationObject;
import de.zallerio.zvt13.enums.PaymentTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Bezahldialog auf der Konsole: fragt nach Host, Port und Kassenpasswort des Terminals,
 * registriert die Kasse und nimmt dann Beträge in Cent entgegen, bis eine leere Eingabe kommt.
 */
public class Bezahldialog {

    /**
     * Only run creates this reader, so ask must not be called before run.
     */
    private BufferedReader _input;

    public Bezahldialog() {

    }

    public void run() throws ZVTException, InterruptedException, IOException {
        _input = new BufferedReader(new InputStreamReader(System.in));

        String host = ask("Host des Terminals: ");
        String port = ask("Port des Terminals: ");
        String password = ask("Kassenpasswort: ");
        // readLine gives null at end of input, so a closed stdin ends the session here before any
        // connection is made.
        if (host == null || port == null || password == null) {
            return;
        }

        // The port must be plain decimal text; otherwise Integer.parseInt throws an unchecked
        // NumberFormatException out of run.
        ZVT13 zvt = new ZVT13(host, Integer.parseInt(port), password, 24, 60000, true);
        zvt.addIntermediateStatusInformationListener(message -> System.out.println("Status: " + message));

        ZVTRegistrationObject registration = zvt.registration(true, false);
        if (!registration.isRegistrationStatus()) {
            System.out.println("Registrierung fehlgeschlagen: " + registration.getMessage());
            return;
        }
        System.out.println("Registriert, Terminal-ID: " + registration.getTerminalID());

        String amount = ask("Betrag in Cent (leer beendet): ");
        // Both an empty line and end of input stop the loop and lead to logoff.
        while (amount != null && !amount.isEmpty()) {
            try {
                ZVTObject payment = zvt.authorization(amount, PaymentTypeEnum.TERMINAL_ENTSCHEIDET_OHNE_GELDKARTE.TYPE, null);
                System.out.println(payment.isTransactionStatus() ? "Zahlung erfolgreich" : "Zahlung fehlgeschlagen: " + payment.getError());
                // The response object can be null, so the receipt number is printed only when one
                // came back.
                if (payment.getZVTResponseObject() != null) {
                    System.out.println("Belegnummer: " + payment.getZVTResponseObject().getReceiptNr());
                }
                System.out.println("Kundenbeleg:" + payment.getCustomerReceipt());
                System.out.println("Händlerbeleg:" + payment.getMerchantReceipt());
            } catch (ZVTException e) {
                System.out.println("Fehler: " + e.getMessage());
            }
            amount = ask("Betrag in Cent (leer beendet): ");
        }

        zvt.logoff();
        System.out.println("Abgemeldet.");
    }

    private String ask(String question) throws IOException {
        System.out.print(question);
        // print adds no line break, so the flush makes the prompt show before readLine blocks.
        System.out.flush();
        String answer = _input.readLine();
        // Surrounding blanks are dropped (" 1250 " becomes "1250"), and null at end of input is
        // passed on unchanged.
        return answer == null ? null : answer.trim();
    }
}
