/*
 * Routes each command string by its leading three letters. ECR, payment, virtual-terminal and
 * display commands go to the registered handlers and listener. Anything else is forwarded to the
 * pinpad, and its result is sent back through WebSocketConnection.sendCommand. dispatch uses the
 * handlers and the display listener without null checks, so each one a session needs must be set
 * before its commands arrive. Every handled branch except ECL, ECC and ECE clears the connection's
 * waiting flag after the handler returns. CPF also marks the session closed and CPS marks it
 * approved, and those two flags decide what pinpad NTM messages show.
 */
package com.welvetix.zoopandroidsdk;

import java.io.IOException;
import java.util.Arrays;

import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.EcrHandler;
import com.welvetix.zoopandroidsdk.terminal.PaymentHandler;
import com.welvetix.zoopandroidsdk.terminal.VirtualTerminalHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches incoming commands to the matching handler or proxies them to the pinpad.
 */
public class TerminalCommandDispatcher {
           
    /**
     * Used only by the proxy branch: sendCommand forwards the command and receiveResponse reads
     * any follow-up replies.
     */
    PinpadProtocol pinpadLink;

    EcrHandler ecrHandler = null;
    PaymentHandler paymentHandler = null;
    VirtualTerminalHandler vtHandler = null;
    /**
     * Receives proxied results and the waiting, closed and approved flags that dispatch updates.
     */
    WebSocketConnection transactionState;
 
    DisplayListener displayListener = null;
    
    /**
     * A proxied command whose first three characters appear here is treated as interactive: after
     * sending it, dispatch keeps reading pinpad replies instead of returning the immediate
     * response.
     */
    static String [] pinpadCommandPrefixes = {"GOC", "GCR", "GPN", "GKY", "GEN", "CKE", "CHP", "RMC"};
    /**
     * Set on every proxied command and left alone by handled ones, so getPinpadCommand reports on
     * the most recently forwarded command.
     */
    Boolean pinpadCommand = false;

    /**
     * Initialize a new instance using the given pinpadLink and transactionState objects.
     * @param pinpadLink An object that can be used to send commands to the pinpad.
     * @param transactionState The transaction state machine.
     */
    public TerminalCommandDispatcher(PinpadProtocol pinpadLink, WebSocketConnection transactionState) {
        this.pinpadLink = pinpadLink;
        this.transactionState = transactionState;
    }

    public Boolean getPinpadCommand(){
        return pinpadCommand;
    }
    public VirtualTerminalHandler getVtHandler(){
        return vtHandler;
    }

    /**
     * Dispatches the incoming command to the most appropriate handler.
     * @param cmdString The command.
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public void dispatch(String cmdString) throws IOException, JSONException {
        // ECL must match exactly, while the other checks allow trailing data. A command shorter
        // than three characters falls through to the proxy branch, where substring(0, 3) throws
        // StringIndexOutOfBoundsException.
        if (cmdString.equals("ECL")) {
            ecrHandler.onStart();
        } else if (cmdString.startsWith("ECC")) {
            ecrHandler.onStop();
        } else if (cmdString.startsWith("ECE")) {
            ecrHandler.onFinish();
        } else if (cmdString.startsWith("CSR")) {
            paymentHandler.onOpen();
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("CPF")) {
            // Layout: a six-digit decimal length at 3..9, then that many characters of JSON. For
            // CPF000007{"a":1} the length is 7 and the JSON is substring(9, 16). A shorter body
            // throws before the handler runs.
            int jStringLength = Integer.parseInt(cmdString.substring(3, 9));
            JSONObject jPaymentRequest =  new JSONObject(cmdString.substring(9, jStringLength+9));
            paymentHandler.onError(jPaymentRequest);
            // The outcome is reported, so the session counts as closed: a socket failure after
            // this reports no second error.
            transactionState.setClosed(true);
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("CPS")) {
            int jStringLength = Integer.parseInt(cmdString.substring(3, 9));
            JSONObject jPaymentRequest =  new JSONObject(cmdString.substring(9, jStringLength+9));
            paymentHandler.onSuccess(jPaymentRequest);
            // Set after onSuccess returns. From then on, NTM messages from the pinpad are replaced
            // by the approval message.
            transactionState.approved = true;
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("VTF")) {
            // Same length-prefixed JSON layout as CPF and CPS, routed to the virtual-terminal
            // handler.
            int jStringLength = Integer.parseInt(cmdString.substring(3, 9));
            JSONObject jPaymentRequest =  new JSONObject(cmdString.substring(9, jStringLength+9));
            vtHandler.onReject(jPaymentRequest);
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("VTS")) {
            int jStringLength = Integer.parseInt(cmdString.substring(3, 9));
            JSONObject jPaymentRequest =  new JSONObject(cmdString.substring(9, jStringLength+9));
            vtHandler.onAccept(jPaymentRequest);
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("CPA")) {
            paymentHandler.onClose();
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("END")) {
            // finish() closes the pinpad and the socket.
            transactionState.setWaiting(false);
            transactionState.finish();
        } else if (cmdString.startsWith("DSA")) {
            // The length field covers the message and the 3-digit action code
            int jStringLength = Integer.parseInt(cmdString.substring(3, 6));
            // Example: DSA008Hello002 gives length 8, message substring(6, 11) = Hello and action
            // substring(11, 14) = 2, which is then used as a DisplayAction ordinal.
            String jMessage = cmdString.substring(6, jStringLength + 3);
            int jAction = Integer.parseInt(cmdString.substring(jStringLength + 3, jStringLength + 6));
            ZoopLog.logDebugText("application display listener method called with message" + jMessage);
            // An action number outside DisplayAction's ordinals throws
            // ArrayIndexOutOfBoundsException.
            displayListener.showMessage(jMessage, DisplayAction.values()[jAction], null);
            transactionState.setWaiting(false);
        } else if (cmdString.startsWith("DSB")) {
            // Here the length counts only the message. For DSB005Hello003 the message is
            // substring(6, 11) and the action is substring(11, 14). The three characters after the
            // action are skipped, so the image starts at 17.
            int jStringLength = Integer.parseInt(cmdString.substring(3, 6));
            String jMessage = cmdString.substring(6, jStringLength+6);
            int jAction = Integer.parseInt(cmdString.substring(6 + jStringLength, (6 + jStringLength) + 3));
            // The image runs from its start to the end of the command.
            String imageBase64 = cmdString.substring(12 + jStringLength);
            ZoopLog.logDebugText("application display listener method called with message" + jMessage);
            displayListener.showMessage(jMessage, DisplayAction.values()[jAction], imageBase64);
            transactionState.setWaiting(false);
        } else {
            ZoopLog.logDebugText("Proxying to pinpad: " + cmdString);
            StringBuilder resp = new StringBuilder();
            int pinpadResult;
            // Computed before sending because sendCommand takes it as its third argument.
            pinpadCommand = (Arrays.asList(pinpadCommandPrefixes).contains(cmdString.substring(0, 3)));
            pinpadResult = pinpadLink.sendCommand(cmdString, resp, pinpadCommand);
            
            //Sends pinpad response back to server
            ZoopLog.logDebugText("Sending pinpad response to server. pinpad response " + pinpadResult);
            if (cmdString.startsWith("GCR")) {
                // Shown after sendCommand returns and before the reply loop, so the card prompt
                // stays up while the loop waits.
                displayListener.showMessage("Insira ou passe o Cartão", DisplayAction.ACTION_INSERT_CARD, null);  
            }
            if (pinpadCommand) {
                Boolean run = true;
                StringBuilder builder;
                int result;
                // Reply loop: result 0 with prefix NTM is a progress message, which is shown
                // before the next read. Result 0 with any other prefix is the final reply. Results
                // 1 and 2 read again, and any other result stops the loop with that code.
                do {
                    builder = new StringBuilder();
                    result = pinpadLink.receiveResponse(builder, true, 1, 0);
                    if (result == 0) {
                        String receivedCmd = builder.toString();
                        String prefix = receivedCmd.substring(0,3);
                        if (prefix.equals("NTM")) {
                            // NTM layout: a three-digit size at 6..9 and the text after it. For
                            // NTM000005Hello the size is 5 and the text is Hello.
                            int size = Integer.parseInt(receivedCmd.substring(6,9));
                            // The text follows the three-digit size at 9.
                            String message = receivedCmd.substring(9, 9 + size);
                            // An approved session always shows the approval message instead of the
                            // pinpad text. A closed, unapproved one shows nothing.
                            if (transactionState.approved) {
                                displayListener.showMessage("Transação Aprovada", DisplayAction.TRANSACTION_APPROVED, "");
                            } else {
                                if (!transactionState.closed) {
                                    displayListener.showMessage(message, DisplayAction.WAIT, null);
                                }
                            }
                            
                        } else {
                            run = false;
                        }
                    } else {
                        if (1 != result && 2 != result) {
                            run = false; 
                        } 
                    }
                } while (run);
                // builder holds the last read, which is the final reply whenever result is 0.
                String receivedCmd = builder.toString();
                if (result == 0) {
                    StringBuilder builderData = new StringBuilder();
                    int resultCode = pinpadResult;
                    if(receivedCmd.length() > 0){
                        // Final reply layout: status code at 3..6 and data from 9. For
                        // GOC000012data the code is 0 and the data is data. A reply shorter than 9
                        // characters sends empty data.
                        resultCode = Integer.parseInt(receivedCmd.substring(3,6));    
                        if(receivedCmd.length() < 9){
                            builderData = new StringBuilder("");            
                        } else {
                            builderData = new StringBuilder(receivedCmd.substring(9));
                        }
                    }
                    transactionState.sendCommand(resultCode, builderData);
                } else {
                    // On a read error, the error code itself is sent along with whatever the last
                    // read left in builder.
                    transactionState.sendCommand(result, builder);
                }
            } else {
                // Non-interactive commands send the immediate result and response text from
                // sendCommand.
                transactionState.sendCommand(pinpadResult, resp);
            }
        }
    }

    /**
     * Required for DSA, DSB, GCR and NTM handling, all of which call the listener without a null
     * check.
     */
    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Set the Ecr handler.
     * @param ecrHandler Handler for commands directed to the Ecr.
     */
    public void setEcrHandler(EcrHandler ecrHandler) {
        this.ecrHandler = ecrHandler;
    }

    /**
     * Set the Payment handler.
     * @param h The payment receiver.
     */
    public void setPaymentHandler(PaymentHandler h) {
        this.paymentHandler = h;
    }
}
