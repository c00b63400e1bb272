package nordemex.devices;

import distinf.Info;

import jd2xx.JD2XX;
import jd2xx.JD2XXEventListener;

import nordemex.RifeInputEvent;
import nordemex.controler.RifeControler;

/**
 * Abstraktní třída zařízení.
 */
public abstract class ARifeDevice {
    /**
     * Popis zařízení, ksreré je z pohledu FTDI rozpoznáno jako vhodné.
     */
    public static final String NORDEMEX_DESCRIPTION = "Ravo Rife";
    
    /**
     * Length of the 0xFF header that the terminal sends after a restart. readSynchronization needs
     * exactly this many 0xFF bytes in an unbroken run before it waits for 0x00.
     */
    private final int COUNT_OF_FF = 53;
    
    /**
     * This default rate applies until setBaudRate changes it.
     */
    protected int baudRate = 750000;

    /**
     * Metoda vrátí referenci na JD2XX.
     * @return JD2XX
     */
    public abstract JD2XX getDevice();

    /**
     * Metoda vrátí sériové číslo.
     * @return sériové číslo
     */
    public abstract String getSerialNumber ();
    
    /**
     * Metoda otevřít komunikaci z danou instancí {@link ARifeDevice}. Pro vysílak se předpokládá
     * výchozí konfigurace.
     * Metoda vrátí {@code true}, pokud je komunikace s terminálem navázána, pokud komunikace 
     * nemá vysílač metoda vrátí {@code false}
     * @return {@code true}, pokud se komunikace navázala. Jinak metot vrátí {@code false}.
     */
    public abstract boolean openDevice ();

    /**
     * Metoda uzavře komunikaci s vysílačem
     */
    public abstract void closeDevice();

    /**
     * Metoda resetuje terminál. Ten se restartuje a provedou se základní testy vysílače.
     */
    public abstract void reset();

    /**
     * Metoda nastaví komunikační parametry terminálu. Bez nastavení probíhá komunikace s výchozí
     * nastavením. 
     */
    public abstract void setupDevice ();
    
    /**
     * Metoda nastaví komunikační parametry k asynchronnímu vysílání a přijímání dat.
     */
    public abstract void setupEvent ();

    /**
     * Metoda vloží do observeru objekt, který naslouchá přijatá data.
     * @param listener 
     */
    public abstract void addEventListener(JD2XXEventListener listener);
    public abstract void addObjectToNotify(RifeControler controler);
    
    public abstract void removeEventListener ();

    public abstract void purgeQueues ();

    public abstract void sendSynchronization ();
    
    public abstract RifeInputEvent readPacket(long timeoutMilis);
    
    /**
     * readSynchronization treats a null result as no byte received. It then restarts the header
     * search.
     */
    public abstract Byte readByte (long timeoutMilis);

    public abstract boolean writePacket(byte[] packet, long timeoutMilis);
    
    public abstract boolean isOutputQueueEmpty (long timeoutMilis);
    
    /**
     * Metoda syncronizuje s komunikací terminálem. Terminál od okamžiku restartu odešle 53 bytů 0xFF (hlavička), 
     * což je následované bytem 0x00. Je-li tato komunikační sekvence detekována, je komunikace 
     * připravena.
     * 
     * @param millisecondsToWait parametr určuje čas ,kdy metoda hlídá váznoucí komunikaci. Tato 
     * komunikace je detekována čase čekání na příchozí byte.
     * @return true, pokud komunikace ztuluje a je připravena k dalším úkonům. Pokud komunikace ještě 
     * není připravená metoda vrací false.
     */
    public boolean readSynchronization (long millisecondsToWait) {
        // The overall deadline is checked only in SS_START. A run can therefore last longer than
        // millisecondsToWait, because each readByte call may itself wait up to the full limit
        // before the state falls back to SS_START.
        boolean communicationReady = false;
        boolean proceed = true;
        int ffCounter = 0;
        // time counter is used to detect time out in every state
        long startTime = System.currentTimeMillis();
        ESynchronizationStates state = ESynchronizationStates.SS_START;
        // processing state machine
        while (proceed) {
            switch (state) {
                // Every restart of the search comes back here. The 0xFF count is reset and the
                // deadline checked; once the deadline has passed, the loop ends and the method
                // returns false.
                case SS_START:
                    // check time out
                    if (!isTimeOut(startTime, millisecondsToWait)) {
                        // reset counter and go to next state
                        ffCounter = 0;
                        state = ESynchronizationStates.SS_READ_FF;
                    } else {
                        state = ESynchronizationStates.SS_UNABLE_START_COM;
                    }
                    break;   // end of block SS_START
                case SS_READ_FF:            
                    // receive byte from device/receiver circular buffer
                    Byte inputByte = readByte(millisecondsToWait);
                    byte byteFromQueue;
                    if (inputByte != null) {
                        byteFromQueue = inputByte;
                    } else {
                        // A missing byte becomes 0xEE, which matches neither 0xFF nor 0x00. A
                        // timeout therefore lands in the default branch and restarts the search.
                        byteFromQueue = (byte)0xEE;
                    }

                    // check received byte
                    switch (byteFromQueue) {
                        // Only an unbroken run counts. Any other byte sends the state back to
                        // SS_START, which zeroes the counter, so 52 bytes of 0xFF followed by one
                        // other byte start the count over from 0.
                        case ((byte)0xFF):
                            // increase value of counter of received 0xFF bytes
                            ffCounter++;
                            // were COUNT_OF_FF bytes 0xFF counted
                            if (ffCounter == COUNT_OF_FF) {
                                // go to next stae
                                state = ESynchronizationStates.SS_WAIT_FOR_00;
                            }
                            break;
                        default:
                            state = ESynchronizationStates.SS_START;
                    }
                    break;   // end of block SS_READ_FF
                // After the header, further 0xFF bytes are tolerated in any number. The first 0x00
                // completes synchronization, and any other byte or a timeout restarts from
                // SS_START.
                case SS_WAIT_FOR_00:
                    // receive byte from device/receiver circular buffer
                    inputByte = readByte(millisecondsToWait);
                    if (inputByte != null) {
                        byteFromQueue = inputByte;
                    } else {
                        byteFromQueue = (byte)0xEE;
                    }

                    // check received byte
                    switch (byteFromQueue) {
                        case (byte)0xFF:
                            // further FF bytes are skipped
                            break;
                        case 0:
                            // communication ready
                            state = ESynchronizationStates.SS_COMM_READY;
                            break;
                        default:
                            state = ESynchronizationStates.SS_START;
                    }
                    break;   // end of block SS_WAIT_FOR_00
                case SS_UNABLE_START_COM:
                    proceed = false;
                    break;   // end of block SS_UNABLE_START_COM
                case SS_COMM_READY:
                    communicationReady = true;
                    proceed = false;
                    break;   // end of block SS_COMM_READY
            } // end of switch state
        } // end of while

        return communicationReady;
    }
    
    /**
     * metoda slouží k indikaci časového limitu provedení nastaveného úkonu. Metoda pracuje
     * s aktuálním csem získaným metodou {@code System.currentTimeMillis()} a vrací 
     * {@code true}, je-li rozdíl aktuálním časem a časem startu větší než {@code millisecondsToWait}.
     * @param startTime čas startu operace {@code System.currentTimeMillis()}
     * @param millisecondsToWait časový limit aktuální operace
     * @return {@code true}, pokud bylo dosažováno limitu. Jinak {@code false}
     */
    public boolean isTimeOut(long startTime, long millisecondsToWait) {
        // The comparison is strictly greater, so an elapsed time equal to the limit is not yet a
        // timeout. With a limit of 0 it becomes true once one millisecond has passed.
        return System.currentTimeMillis() - startTime > millisecondsToWait;
    }

    /**
     * Metoda {@code getSerial} vrátí sérové číslo ze vstupního parametru {@code info}. Je-li
     * popis zařízení v seznamu povolených zařízení, metoda vrátí sériové číslo přiřazené
     * tomuto popisu.
     * Jinak metoda vrátí sériové číslo zařízení.
     * @param info
     * @return sériové číslo
     */
    public static String getSerial(JD2XX.DeviceInfo info) {
      // Descriptions listed in Info.allowedNames take their serial from Info.nameSerialMap rather
      // than from the device record. All other devices report their own serial.
      if (!Info.allowedNames.contains(info.description)) {
        return info.serial;
      } else {
        return Info.nameSerialMap.get(info.description);
      }
    }
    
    /**
     * Metoda vrací referenci na rozhraní JD2XX.
     * @return JD2XX
     */
    public abstract JD2XX getJD2XX();

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
}
