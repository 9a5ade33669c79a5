/*
 * Entry point for driving a payment terminal at a given host and port. The constructor rejects a
 * non-numeric password, raises the socket timeout and receipt width to their minimums, and creates
 * an empty status-listener list. Each terminal operation logs the call, pauses 150 ms, builds a
 * new command object from the stored settings plus its own arguments, and then either returns the
 * command's handle() result or ignores it. No connection or command state is kept between calls.
 * The settings and the listener list are the only shared state, and the list is handed to the
 * authorization, reversal, refund, book-total, end-of-day and turnover commands, so listeners
 * should be registered before those calls.
 */
package de.zallerio.zvt13;

import de.zallerio.zvt13.APDUCommands.CommandAbort;
import de.zallerio.zvt13.APDUCommands.CommandAuthorization;
import de.zallerio.zvt13.APDUCommands.CommandBookTotal;
import de.zallerio.zvt13.APDUCommands.CommandDiagnosis;
import de.zallerio.zvt13.APDUCommands.CommandDiagnosisNew;
import de.zallerio.zvt13.APDUCommands.CommandDisplayImageIngenico;
import de.zallerio.zvt13.APDUCommands.CommandDisplayImageNormal;
import de.zallerio.zvt13.APDUCommands.CommandDisplayText;
import de.zallerio.zvt13.APDUCommands.CommandEndOfDay;
import de.zallerio.zvt13.APDUCommands.CommandLogoff;
import de.zallerio.zvt13.APDUCommands.CommandPreAuthorization;
import de.zallerio.zvt13.APDUCommands.CommandPreAuthorizationReversal;
import de.zallerio.zvt13.APDUCommands.CommandPrintEMVConfig;
import de.zallerio.zvt13.APDUCommands.CommandPrintSystemConfig;
import de.zallerio.zvt13.APDUCommands.CommandRebootTerminal;
import de.zallerio.zvt13.APDUCommands.CommandRefund;
import de.zallerio.zvt13.APDUCommands.CommandRegistration;
import de.zallerio.zvt13.APDUCommands.CommandRepeatReceipt;
import de.zallerio.zvt13.APDUCommands.CommandReversal;
import de.zallerio.zvt13.APDUCommands.CommandSendTurnoverTotals;
import de.zallerio.zvt13.APDUCommands.CommandStatusEnquiry;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTDiagnosisObject;
import de.zallerio.zvt13.Objects.ZVTEndOfDayObject;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTRegistrationObject;
import de.zallerio.zvt13.Objects.ZVTStatusObject;
import de.zallerio.zvt13.enums.ConfigByteEnum;
import de.zallerio.zvt13.helpers.ZVTHelper;
import de.zallerio.zvt13.helpers.ZVTStringHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZVT13 {

    // Version der aktuellen API
    private final String _zvtAPIVersion = "13.0.411";

    private static final Logger logger = LoggerFactory.getLogger(ZVT13.class);

    ZVTConfig zvtconfig = new ZVTConfig();
    ZVTHelper zvthelper = new ZVTHelper();
    ZVTStringHelper zvtStringHelper = new ZVTStringHelper();

    // Kundenbeleg
    public String[] _kundenbeleg = {"K-U-N-D-E-N", "k-u-n-d-e-n",
            "kunden", "k u n d e n", "Kunden", "KUNDEN", "K U N D E N"};

    // Händlerbeleg
    public String[] _haendler = {"H-Ä-N-D-L-E-R", "h-ä-n-d-l-e-r", "händler",
            "h ä n d l e r", "Händler", "HÄNDLER", "H Ä N D L E R"};

    /**
     * Handed unchanged to every command; this class never checks host or port, so a bad value only
     * matters once a command uses it.
     */
    private String _ipHost;
    private int _port;
    /**
     * Only the two registration() overloads pass this on. The constructor always replaces this
     * initializer with a value of at least 24.
     */
    private int _receiptWidth = 24;
    /**
     * Passed to the authorization, pre-authorization, both reversal, book-total, refund,
     * end-of-day and turnover commands; the other commands do not receive it.
     */
    private boolean _showZVTGui = true;
    /**
     * The constructor always overwrites this initializer with its argument, so a null or empty
     * password reaches the commands as given.
     */
    private String _password = "000000";
    /**
     * The initial 6000 never survives construction: the constructor stores either 60000 or a
     * caller value of at least 50000.
     */
    private int _socketTimeout = 6000;
    public boolean isAbort = false;


    /**
     * Konstruktor der ZVT13-Klasse
     *
     * @param ipHost        Host
     * @param port          Port
     * @param receiptWidth  Breite des Bondrucks (Minimum 24 Zeichen)
     * @param password      Zugriffscode (Kassenpasswort)
     * @param socketTimeout Timeout für Socket in Millisekunden (unter 50000 wird 60000 gesetzt)
     * @param showZVTGui    Statusmeldungen des Terminals anzeigen
     */
    public ZVT13(String ipHost, int port, String password, int receiptWidth, int socketTimeout, boolean showZVTGui) throws ZVTException {

        // A null or empty password skips the check. Any other value must be numeric: "123456"
        // passes, while "12a456" throws here, before the version is logged or any field is set.
        if (password != null && !password.isEmpty() && !ZVTHelper.isNumeric(password)) {
            logger.error("Exception: Passwort ist nicht numerisch!");
            throw new ZVTException("Passwort ist nicht numerisch!");
        }

        logger.info("Beispielsoft ZVT13-API Java - Version: " + this._zvtAPIVersion);

        // The list starts empty, so sendIntermediateStatus() does nothing until a listener is
        // added.
        this._listeners = new ArrayList<IntermediateStatusInformationListener>();
        this._ipHost = ipHost;
        this._port = port;
        this._password = password;
        this._showZVTGui = showZVTGui;


        // Socket-Timeout
        // kleiner als 50 Sekunden? Setzte Default-Wert (60s) ein!
        if (socketTimeout < 50000) {
            this._socketTimeout = 60000;
            logger.warn("Socket Timeout ist kleiner als 50 Sekunden. Standardwert von 60 Sekunden wurde gesetzt!");
        } else {
            this._socketTimeout = socketTimeout;
        }

        // Bondruckbreite
        if (receiptWidth > 23) {
            this._receiptWidth = receiptWidth;
        } else {
            logger.warn("Belegbreite kleiner als 24. Standardwert von 24 Sekunden wurde gesetzt!");
            this._receiptWidth = 24;
        }


    }

    /**
     * Declared without an initializer and filled in by the constructor. The same list object is
     * passed into the payment-type, end-of-day and turnover commands.
     */
    private List<IntermediateStatusInformationListener> _listeners;

    /**
     * Appends without any check. Adding the same listener twice makes it receive every message
     * twice, and a null entry would make sendIntermediateStatus() throw NullPointerException.
     */
    public void addIntermediateStatusInformationListener(IntermediateStatusInformationListener listener) {
        this._listeners.add(listener);
    }

    /**
     * Delivers synchronously on the caller's thread, in the order listeners were added. If one
     * listener throws, the later ones are skipped and the exception reaches the caller. A listener
     * that adds another listener during delivery triggers ConcurrentModificationException from the
     * ArrayList iterator.
     */
    public void sendIntermediateStatus(String msg) {
        for (IntermediateStatusInformationListener zvtListener : this._listeners) {
            zvtListener.intermediateStatusInformation(msg);
        }
    }


    /**
     * Only logs the API version and a fixed block of third-party attribution text at info level;
     * it contacts no terminal and changes no state.
     */
    public void info() {
        logger.info("Aufruf/Call info()\r\nBeispielsoft ZVT13-API Java - Informationen:\r\nVersion: " + this._zvtAPIVersion + "\r\n" + "\r\n" +
                "Verwendete externe Bibliotheken:\r\n" +
                "\r\n" +
                "Apache Commons Lang\r\n" +
                "Copyright 2001-2020 The Apache Software Foundation\r\n" +
                "\r\n" +
                "This product includes software developed at\r\n" +
                "The Apache Software Foundation (https://www.apache.org/).\r\n" +
                "\r\n" +
                "Apache Commons Codec\r\n" +
                "Copyright 2002-2020 The Apache Software Foundation\r\n" +
                "\r\n" +
                "This product includes software developed at\r\n" +
                "The Apache Software Foundation (https://www.apache.org/).\r\n" +
                "\r\n" +
                "src/test/org/apache/commons/codec/language/DoubleMetaphoneTest.java\r\n" +
                "contains test data from http://aspell.net/test/orig/batch0.tab.\r\n" +
                "Copyright (C) 2002 Kevin Atkinson (kevina@gnu.org)\r\n" +
                "\r\n" +
                "===============================================================================\r\n" +
                "\r\n" +
                "The content of package org.apache.commons.codec.language.bm has been translated\r\n" +
                "from the original php source code available at http://stevemorse.org/phoneticinfo.htm\r\n" +
                "with permission from the original authors.\r\n" +
                "Original source copyright:\r\n" +
                "Copyright (c) 2008 Alexander Beider & Stephen P. Morse.");
    }


    /**
     * Konfiguriere eine Kasse (Terminal)
     * Liefert Konfigurationsobjekt zurück
     *
     * @param printByECR
     * @param inputOnTerminal
     * @return
     * @throws InterruptedException
     * @throws IOException
     * @throws ZVTException
     */
    public ZVTRegistrationObject registration(boolean printByECR, boolean inputOnTerminal) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function registration()");
        // Every terminal operation starts the same way. The pause blocks the calling thread for
        // 150 ms and can end early with InterruptedException, in which case no command is built.
        Thread.sleep(150);

        // Both boolean flags reach the command as given; receipt width, password and timeout come
        // from the values the constructor validated.
        CommandRegistration cmdRegister = new CommandRegistration(printByECR, inputOnTerminal, this._ipHost, this._port, this._receiptWidth, this._password, this._socketTimeout);

        return cmdRegister.handle();
    }

    /**
     * Konfiguriere eine Kasse (Terminal)
     * Liefert Konfigurationsobjekt zurück
     *
     * @param configByte
     * @return
     * @throws InterruptedException
     * @throws IOException
     * @throws ZVTException
     */
    public ZVTRegistrationObject registration(ConfigByteEnum configByte) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function registration()");
        Thread.sleep(150);

        // Same as the boolean overload, except that the configuration is supplied as one
        // ConfigByteEnum value.
        CommandRegistration cmdRegister = new CommandRegistration(configByte, this._ipHost, this._port, this._receiptWidth, this._password, this._socketTimeout);

        return cmdRegister.handle();
    }


    /**
     * Schließe Verbindung mit der Kasse
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void logoff() throws InterruptedException, UnknownHostException, IOException {
        logger.debug("Aufruf/Call Funktion/Function logoff()");
        Thread.sleep(150);

        // Logoff needs only host, port and timeout, and no result of handle() is returned to the
        // caller.
        CommandLogoff cmdLogoff = new CommandLogoff(this._ipHost, this._port, this._socketTimeout);
        cmdLogoff.handle();
    }

    /**
     * Breche den aktuellen Vorgang ab
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void abort() throws InterruptedException, UnknownHostException, IOException {
        logger.debug("Aufruf/Call Funktion/Function abort()");
        Thread.sleep(150);

        // A separate command object that gets only host, port and timeout; it neither reads nor
        // sets isAbort and does not use the listener list.
        CommandAbort cmdAbort = new CommandAbort(this._ipHost, this._port, this._socketTimeout);
        cmdAbort.handle();
    }

    /**
     * Statusfrage an das Kartenterminal stellen (aktueller Status)
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public ZVTStatusObject statusEnquiry() throws InterruptedException, UnknownHostException, IOException {
        logger.debug("Aufruf/Call Funktion/Function statusEnquiry()");
        Thread.sleep(150);

        // The argument order here is timeout before password, unlike the order used in
        // repeatReceipt() and refund().
        CommandStatusEnquiry cmdStatusEnquiry = new CommandStatusEnquiry(this._ipHost, this._port, this._socketTimeout, this._password);
        return cmdStatusEnquiry.handle();
    }

    /**
     * Letzten Beleg erneut ausdrucken
     *
     * @param action
     * @throws InterruptedException
     * @throws IOException
     * @throws ZVTException
     */
    public ZVTObject repeatReceipt(byte action) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function repeatReceipt()");
        Thread.sleep(150);

        // The action byte is passed through unchanged and is not range-checked in this class.
        CommandRepeatReceipt cmdRepeatReceipt = new CommandRepeatReceipt(this._ipHost, this._port, this._password, action, this._socketTimeout);
        return cmdRepeatReceipt.handle();
    }

    /**
     * Bezahlung mit Karte durch Kunden
     *
     * @param amount          Betrag
     * @param paymentType     Zahlungsart
     * @param aditionalFields zusätzliche Daten
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject authorization(String amount, byte paymentType, byte[] aditionalFields) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function authorization()");
        Thread.sleep(150);


        // No password is passed. The amount goes through as a String that this class does not
        // check, and aditionalFields is handed on as given.
        CommandAuthorization cmdAuthorization = new CommandAuthorization(this._ipHost, this._port, this._showZVTGui, amount, paymentType, aditionalFields, this._listeners, this._socketTimeout);
        return cmdAuthorization.handle();
    }

    /**
     * Vorautorisierung einer Kartenzahlung
     *
     * @param amount          Betrag
     * @param aditionalFields zusätzliche Daten
     * @param traceNumber     Tracenummer
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject preAuthorization(String amount, byte[] aditionalFields, String traceNumber) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function preAuthorization()");
        Thread.sleep(150);


        // Like the amount, traceNumber is passed unchecked. This command receives no payment type
        // and no password.
        CommandPreAuthorization cmdPreAuthorization = new CommandPreAuthorization(this._ipHost, this._port, this._showZVTGui, amount, aditionalFields, traceNumber, this._listeners, this._socketTimeout);
        return cmdPreAuthorization.handle();
    }


    /**
     * Stornieren von Zahlungen
     *
     * @param amount          Betrag
     * @param receiptno       Belegnummer
     * @param paymentType     Zahlungsart
     * @param aditionalFields zusätzliche Daten
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject reversal(String amount, int receiptno, byte paymentType, byte[] aditionalFields) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function reversal()");
        Thread.sleep(150);


        // Unlike preAuthorizationReversal(), this passes the stored password. The receiptno int is
        // not range-checked here.
        CommandReversal cmdReversal = new CommandReversal(this._ipHost, this._port, this._showZVTGui, amount, paymentType, this._listeners, this._socketTimeout, this._password, receiptno, aditionalFields);
        return cmdReversal.handle();
    }

    /**
     * Stornieren von Preauth-Zahlungen
     *
     * @param amount          Betrag
     * @param receiptno       Belegnummer
     * @param paymentType     Zahlungsart
     * @param aditionalFields zusätzliche Daten
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject preAuthorizationReversal(String amount, int receiptno, byte paymentType, byte[] aditionalFields) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function preAuthorizationReversal()");
        Thread.sleep(150);


        // Takes the same inputs as reversal() minus the password, and receiptno comes directly
        // after the timeout.
        CommandPreAuthorizationReversal cmdPreAuthorizationReversal = new CommandPreAuthorizationReversal(this._ipHost, this._port, this._showZVTGui, amount, paymentType, this._listeners, this._socketTimeout, receiptno, aditionalFields);
        return cmdPreAuthorizationReversal.handle();
    }

    /**
     * Buchung (Book Total)
     *
     * @param amount          Betrag
     * @param receiptno       Belegnummer
     * @param paymentType     Zahlungsart
     * @param aditionalFields zusätzliche Daten
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject bookTotal(String amount, int receiptno, byte paymentType, byte[] aditionalFields) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function bookTotal()");
        Thread.sleep(150);


        // The argument list matches reversal() exactly; only the command class differs.
        CommandBookTotal cmdBookTotal = new CommandBookTotal(this._ipHost, this._port, this._showZVTGui, amount, paymentType, this._listeners, this._socketTimeout, this._password, receiptno, aditionalFields);
        return cmdBookTotal.handle();
    }

    /**
     * Rückerstattung
     *
     * @param amount          Betrag
     * @param paymentType     Zahlungsart
     * @param aditionalFields zusätzliche Daten
     * @return ZVTObject
     * @throws IOException
     * @throws InterruptedException
     */
    public ZVTObject refund(String amount, byte paymentType, byte[] aditionalFields) throws IOException, InterruptedException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function refund()");
        Thread.sleep(150);

        // Here paymentType comes after the password, a different position than in reversal() and
        // bookTotal().
        CommandRefund cmdRefund = new CommandRefund(this._ipHost, this._port, this._showZVTGui, amount, this._listeners, this._socketTimeout, this._password, paymentType, aditionalFields);
        return cmdRefund.handle();
    }

    /**
     * Tagesabschluss am Kartenterminal
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public ZVTEndOfDayObject endOfDay() throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function endOfDay()");
        Thread.sleep(150);

        // Takes no caller arguments: the command receives only the stored settings and the
        // listener list.
        CommandEndOfDay cmdEndOfDay = new CommandEndOfDay(this._ipHost, this._port, this._password, this._socketTimeout, this._showZVTGui, this._listeners);
        return cmdEndOfDay.handle();
    }

    /**
     * Umsatzdaten senden
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public ZVTEndOfDayObject turnoverTotals() throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function turnoverTotals()");
        Thread.sleep(150);

        // Same constructor arguments and result type as endOfDay(), built as a different command
        // class.
        CommandSendTurnoverTotals cmdTurnoverTotals = new CommandSendTurnoverTotals(this._ipHost, this._port, this._password, this._socketTimeout, this._showZVTGui, this._listeners);
        return cmdTurnoverTotals.handle();
    }


    /**
     * Systemkonfiguration drucken
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public String printSystemConfig() throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function printSystemConfig()");
        Thread.sleep(150);

        // The command's String result is returned unchanged; this class does not parse it.
        CommandPrintSystemConfig cmdPrintSystemConfig = new CommandPrintSystemConfig(this._ipHost, this._port, this._password, this._socketTimeout);
        return cmdPrintSystemConfig.handle();
    }

    /**
     * EMV-Konfiguration drucken
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public String printEMVConfig() throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function printEMVConfig()");
        Thread.sleep(150);

        // Same shape as printSystemConfig(): stored settings in, the command's String passed
        // straight back.
        CommandPrintEMVConfig cmdPrintEMVConfig = new CommandPrintEMVConfig(this._ipHost, this._port, this._password, this._socketTimeout);
        return cmdPrintEMVConfig.handle();
    }


    /**
     * Übergebenen Text auf Display des Terminals anzeigen
     *
     * @param lines
     * @throws InterruptedException
     * @throws IOException
     */
    public void displayText(String[] lines) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function displayText()");
        Thread.sleep(150);

        // The lines array is passed as given; neither the number nor the length of its entries is
        // checked here.
        CommandDisplayText cmdDisplayText = new CommandDisplayText(this._ipHost, this._port, this._socketTimeout, lines);
        cmdDisplayText.handle();
    }


    /**
     * Eigenes Bild auf Display des Ingenico-Kassentermins anzeigen
     *
     * @param imagePath
     * @throws InterruptedException
     * @throws IOException
     */
    public void displayImageIngenico(String imagePath) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function displayImageIngenico()");
        Thread.sleep(150);

        // The imagePath is not checked here for existence or format before it is passed on.
        CommandDisplayImageIngenico cmdDisplayImage = new CommandDisplayImageIngenico(this._ipHost, this._port, this._socketTimeout, imagePath);
        cmdDisplayImage.handle();
    }


    /**
     * Eigenes Bild auf Display des Kassentermins anzeigen
     *
     * @param imagePath
     * @throws InterruptedException
     * @throws IOException
     */
    public void displayImageNormal(String imagePath) throws InterruptedException, UnknownHostException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function displayImageNormal()");
        Thread.sleep(150);

        // Same arguments as displayImageIngenico(); only the command class differs.
        CommandDisplayImageNormal cmdDisplayImage = new CommandDisplayImageNormal(this._ipHost, this._port, this._socketTimeout, imagePath);
        cmdDisplayImage.handle();
    }


    /**
     * Diagnosedaten anfordern
     *
     * @param action
     * @throws InterruptedException
     * @throws IOException
     */
    public String diagnosis(byte action) throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function diagnosis()");
        Thread.sleep(150);

        // Returns a String, whereas diagnosisNew() returns a ZVTDiagnosisObject for the same
        // action byte; neither method passes the password.
        CommandDiagnosis cmdDiagnosis = new CommandDiagnosis(this._ipHost, this._port, action, this._socketTimeout);
        return cmdDiagnosis.handle();
    }

    /**
     * Diagnosedaten anfordern
     *
     * @param action
     * @throws InterruptedException
     * @throws IOException
     */
    public ZVTDiagnosisObject diagnosisNew(byte action) throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function diagnosis()");
        Thread.sleep(150);

        CommandDiagnosisNew cmdDiagnosis = new CommandDiagnosisNew(this._ipHost, this._port, action, this._socketTimeout);
        return cmdDiagnosis.handle();
    }


    /**
     * Terminal neu starten
     *
     * @throws InterruptedException
     * @throws IOException
     */

    public boolean rebootTerminal() throws InterruptedException, IOException, ZVTException {
        logger.debug("Aufruf/Call Funktion/Function rebootTerminal()");
        Thread.sleep(150);

        // The two zeros are fixed constructor arguments, and the boolean from handle() is returned
        // unchanged.
        CommandRebootTerminal cmdReboot = new CommandRebootTerminal(this._ipHost, this._port, this._socketTimeout, 0, 0);
        return cmdReboot.handle();
    }


}
