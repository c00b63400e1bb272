package nordemex.framReader;

import java.util.List;
import java.util.Vector;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.commandstack.RifeCommandStack;
import nordemex.gui.PanelFram;
import nordemex.languages.Languages;
import nordemex.loggers.RifeLogger;
import nordemex.packets.APacket;
import nordemex.packets.PacketCmdReadFRAM;
import nordemex.packets.PacketReqReadFRAM;

/**
 * Tato třída načte data FRAM po kusech a po dokončení je předá metodě
 * {@link PanelFram#framReadFinished} pro zpracování.
 */
public class FramReader implements Runnable {
    /**
     * Úvodní adresa
     */
    private int addressFrom;
    /**
     * Koncová adresa
     */
    private int addressTo;
    /**
     * zásobník přijatých paketů
     */
    private FramReadPacketStack packetStack;
    /**
     * zásobník s nahrávnaými instrukcemi. Metoda {@code startReading()} vkládá instrukce
     * do tohoto zásobníku.
     */
    private RifeCommandStack commandStack;
    /**
     * panel FRAM
     */
    private PanelFram panelFram;
    /**
     * loger aplikace
     */
    private RifeLogger logger;
    /**
     * {@code true}, pokud čtení bylo OK. Jinak {@code false}
     */
    private boolean readingOK;
    /**
     * zpráva, která uvádí výsledek čtení.
     */
    private String message;
    /**
     * Tento seznam obsahuje přijaté pakety s daty
     */
    private List<PacketReqReadFRAM> readPackets;
            
    public FramReader(int addressFrom, int addressTo, FramReadPacketStack packetStack, RifeCommandStack commandStack, PanelFram panelFram, RifeLogger logger) {
        this.addressFrom = addressFrom;
        this.addressTo = addressTo;
        this.packetStack = packetStack;
        this.commandStack = commandStack;
        this.panelFram = panelFram;
        this.logger = logger;
        this.readingOK = false;
        this.message = "";
        this.readPackets = new Vector<>();
    }

    @Override
    public void run() {
        startReading();
        panelFram.framReadFinished(readingOK, message, readPackets);
        
    }
    
    private void startReading () {
        boolean continueReading = true;
        // Number of read requests. addressFrom 0 and addressTo 9 give 10 requests, for addresses 0
        // to 9. The value is a double so that the progress division below is not integer
        // division.
        double readsToSend = (addressTo - addressFrom + 1);
        int sentReads = 0;
        // At most 100 requests are queued before the reader waits for their answers.
        int batchSize = 100;
        int receivedResponses = 0;
        
        // The list is replaced here, so each run starts with no packets.
        readPackets = new Vector<PacketReqReadFRAM>();
        while (sentReads < readsToSend && continueReading) {
            int readsInBatch = 0;
            while (readsInBatch < batchSize && sentReads < readsToSend) {
                // send request to read FRAM
                PacketCmdReadFRAM packet = new PacketCmdReadFRAM(addressFrom + sentReads);
                commandStack.putCommand(new RifeInputEvent (EInputEventTypes.TYPE_COMMAND, 
                        packet.getContent()));
                sentReads++;
                readsInBatch++;
            }

            int numberOfResponses = 0;
            // Polls the packet stack without pausing. This loop ends only when every request of
            // the batch is answered or a packet reports an error.
            while (numberOfResponses < readsInBatch && continueReading) {
                PacketReqReadFRAM responsePacket;

                // zjistíme, zda je v zásobníku dosud nezpracovaný paket
                while (((responsePacket = packetStack.retrieveFramPacketIfExists()) != null) && continueReading) {
                    // paket přijat, zkontrolujeme kód chyby
                    if (responsePacket.getErrorCode() != 0) {
                        // The first non-zero error code stops reading and clears the queued
                        // commands. Requests not yet sent from the batch are dropped.
                        continueReading = false;
                        commandStack.clear();

                        // chyba při čtení dalšího paketu obsahu FRAM
                        String errorDescription;
                        switch (responsePacket.getErrorCode()) {
                            // numberOfResponses counts only within the current batch, while the
                            // default case reports receivedResponses, the total so far.
                            case 4:
                                // chyba při čtení dalšího paketu obsahu FRAM
                                errorDescription = String.format(Languages.getTranslation("ERR_READ_FRAM"),
                                        responsePacket.getContent()[1], responsePacket.getContent()[2], numberOfResponses);
                                break;
                            case APacket.UNEXPECTED_ERROR:
                                // unexpected error
                                errorDescription = Languages.getErrorMessage(responsePacket.getErrorCode());
                                break;
                            case 65535:
                                // no FRAM device
                                errorDescription = Languages.getTranslation("ERR_FRAM_DEVICE_NO");
                                break;
                            default:
                                // unknown error code
                                errorDescription = String.format(Languages.getTranslation("ERR_FRAM_READ_REC"),
                                        responsePacket.getErrorCode(),
                                        receivedResponses);
                                break;
                        }
                        
                        panelFram.updateStatusBar(errorDescription, false, 0);
                    } else {
                        // příchozí byty podle příslušného příkazu
                        readPackets.add(responsePacket);
                        
                        // Progress is the share of all requests answered. For example, 50 of 200
                        // gives 25.
                        numberOfResponses++;
                        receivedResponses++;
                        // percent
                        int progress = (int) (receivedResponses / readsToSend * 100.0);
                        panelFram.updateStatusBar(String.format(Languages.getTranslation("FRAM_READING"), progress), true, progress);
                    }
                }
            }
        }

        // readingOK is false only when an error packet stopped the loop. run() still hands over
        // the packets collected before the error.
        if (continueReading) {
            // reading from FRAM finished successfully
            readingOK = true;
        } else {
            readingOK = false;
        }
    }
}
