package nordemex.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nordemex.IRifeEventListener;
import nordemex.framWriter.RRTabbedPane;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;

import ravo_zapper.gui.BatchUpload;
import ravo_zapper.gui.EPromContent;
import ravo_zapper.gui.MemoryContent;

/**
 * Base for the device panels. Besides reacting to device events, it watches application-wide mouse
 * events to choose the context help page for the panel under the cursor.
 */
public abstract class ARifeGUI extends JComponent 
        implements IRifeEventListener, MouseMotionListener, AWTEventListener {
    
    /**
     * reference na rodičovský instrument
     */
    protected RifeInstrument parentInstrument;
    /**
     * reference na logger
     */
    protected IRifeLogger logger;
    /**
     * správa jazyků
     */
    protected Languages languages;
    /**
     * reference na rodičovské interní okno
     */
    protected JInternalFrame parentInternalFrame;
    /**
     * rodičovský panel karet
     */
    protected JTabbedPane tabbedPane;
    /**
     * index karty
     */
    protected int tabIndex;
    /**
     * panel nástrojů
     */
    protected GuiToolbar toolBar;

     /**
     * aktuální panel s obsahem
     */
    protected JPanel contentPanel;
     /**
     * reference na stavový řádek
     */
    protected GuiStatusBar statusBar;
    
    /**
     * Konstruktor
     * @param parentInstrument odkaz na rodičovský instrument
     * @param toolBar referenci na panel nástrojů, který obsahuje tlačítka v dané situaci
     * @param contentPanel aktuální panel s řadou funkcí
     * k komunikaci s vysílačů
     * @param statusBar stavový řádek
     */
    public ARifeGUI(RifeInstrument parentInstrument, GuiToolbar toolBar, 
            JPanel contentPanel, GuiStatusBar statusBar)  {
        this.parentInstrument = parentInstrument;
        // parentInstrument must not be null here, because the logger and languages are read from
        // it at once.
        logger = this.parentInstrument.getLogger();        
        languages = this.parentInstrument.getLanguages();
        this.toolBar = toolBar;
        this.contentPanel = contentPanel;
        this.statusBar = statusBar;
        
        initComponents();
        
        // posluchač událostí myši pro kontextovou nápovědu
        long eventMask = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
        // Registered with the default Toolkit, this listener receives mouse events of every
        // component, not just this one. The mask limits it to mouse and mouse-motion events.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, eventMask);     
    }

    /**
     * inicializace komponenty
     */
    private void initComponents() {
        setMinimumSize(new Dimension(500, 300));
        // name gui
        this.setName("ARifeGUI");
        this.setPreferredSize(new Dimension(800, 300));
        this.setLayout(new BorderLayout());
   
    }

    /**
     * metoda aktualizuje stavový řádek
     *
     * @param text
     * @param showProgress
     * @param progress
     */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        statusBar.updateStatusBar(text, showProgress, progress);
    }

    /**
     * metoda indikuje připojení k vysílači. Adekvátní akce podle nadřazeného objektu
     * @param connected 
     */
    public void setConnected(boolean connected)  {
        parentInstrument.setConnected(connected);
    }
   
    /**
     * metoda vrátí název zařízení podle připojeného přístroje
     * @return název zařízení
     */
    public String getDeviceName() {
        return parentInstrument.getGUIDeviceName();
    }

    /**
     * metoda nastaví rodičovský panel karet a index karty
     * @param tabbedPane rodičovský panel karet
     * @param tabIndex index karty
     */
    public void setParentTabbedPaneIndex(JTabbedPane tabbedPane, int tabIndex) {
        this.tabbedPane = tabbedPane;
        this.tabIndex = tabIndex;
    }
    
    /**
     * metoda změní jazyk aplikace
     */
    public void changeLanguage() {
        // změní tooltipu a překlady
        if (toolBar != null) {
            toolBar.translateComponents();
        }
        // změní texty elementů panelu
        if (contentPanel instanceof PanelOnline) {
            ((PanelOnline) contentPanel).translateComponents();
            ((PanelOnline) contentPanel).updateStatusBar("", false, 0);
            ((PanelOnline) contentPanel).changeLanguage();
        }
        
        // Handled like PanelOnline above: texts are retranslated, the status bar is cleared, and
        // the panel's own changeLanguage runs. A content panel of any other type is left
        // untranslated.
        if (contentPanel instanceof PanelFram) {
            ((PanelFram) contentPanel).translateComponents();
            ((PanelFram) contentPanel).updateStatusBar("", false, 0);
            ((PanelFram) contentPanel).changeLanguage();
        }
        
        if (contentPanel instanceof EPromContent) {
            ((EPromContent) contentPanel).translateComponents();
            ((EPromContent) contentPanel).updateStatusBar("", false, 0);
            ((EPromContent) contentPanel).changeLanguage();
        }
        
        if (contentPanel instanceof MemoryContent) {
            ((MemoryContent) contentPanel).translateComponents();
            ((MemoryContent) contentPanel).updateStatusBar("", false, 0);
            ((MemoryContent) contentPanel).changeLanguage();
        }
        
        if (contentPanel instanceof BatchUpload) {
            ((BatchUpload) contentPanel).translateComponents();
            ((BatchUpload) contentPanel).updateStatusBar("", false, 0);
            ((BatchUpload) contentPanel).changeLanguage();
        }
        
        // aktuální zprávu s názvem přístroje je třeba změnit také podle
        // aktuálního jazyka
        parentInstrument.setEmptyGuiMessage("");
    }
   
    /**
     * metoda změní stav toolbaru
     */
    public void resetToolbar() {
        toolBar.resetToolbar();
    }

    public abstract void setFRAMReadWriteEnabled(boolean setEnabled);

    public abstract void setCureStartEnabled(boolean setEnabled);
    
    /**
     * metoda volá metodu {@code showBatchUpload} z nadřazeného objektu
     * @param batchUpload
     */
    public void showBatchUpload(boolean batchUpload) {
        parentInstrument.showBatchUpload(batchUpload);
    }
    
    /**
     * metoda najde ve struktuře nadřazených panelů kartu s tímto zařízením a volá metodu 
     * {@code setSelectedIndex} pro příslušnou kartu
     */
    public void bringToFront() {
        // bez rodičovského GUI není co zobrazit
        if (parentInstrument == null  || parentInstrument.getGUI() == null || 
                parentInstrument.getGUI().getParent() == null) {
            return;
        }

        // Získáme název terminálu, podle kterého je pojmenována příslušná karta
        String deviceName = parentInstrument.getGUIDeviceName();

        // rodičovská komponenta je panel s kartami
        if (parentInstrument.getGUI().getParent().getParent() instanceof RRTabbedPane) {
            RRTabbedPane tp = (RRTabbedPane)parentInstrument.getGUI().getParent().getParent();
            // vybereme kartu podle titulku
            for (int i = 0; i < tp.getTabCount(); i++) {
                // Tabs are titled with the device name. If several titles match, the last one ends
                // up selected.
                if (tp.getTitleAt(i).equals(deviceName)) {
                    tp.setSelectedIndex(i);
                }
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) { }

    /**
     * Metoda přijímá události AWT a předává je metodě {@code mouseMoved}.
     * @param event událost
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        // The cast relies on the mask passed at registration, so only mouse and mouse-motion
        // events arrive here.
        mouseMoved((MouseEvent)event);
    }
    
    @Override
    public void mouseMoved(MouseEvent event) {
        // zajímá nás pouze vstup a výstup myši
        if (event.getID() != MouseEvent.MOUSE_EXITED && event.getID() != MouseEvent.MOUSE_ENTERED)
            return;

        // isShowing guards the getLocationOnScreen calls below, which throw
        // IllegalComponentStateException for components that are not on screen.
        if (parentInstrument == null || !isShowing())
            return;

        Point eventPoint = event.getLocationOnScreen();
        boolean isActive = false;
        Dimension size;
        Point location;
        // The panel is expected to sit four parents below either a JInternalFrame (or a subclass)
        // or a JPanel. Any other container at that level makes the JPanel cast fail.
        if (this.getParent().getParent().getParent().getParent() instanceof JInternalFrame) {
            size = ((JInternalFrame)getParent().getParent().getParent().getParent()).getSize();
            location = ((JInternalFrame)getParent().getParent().getParent().getParent()).getLocationOnScreen();
            // je-li interní okno vybrané, posluchač se zaregistruje znovu
            if (((JInternalFrame)getParent().getParent().getParent().getParent()).isSelected()) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                long eventMask = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
                Toolkit.getDefaultToolkit().addAWTEventListener(this, eventMask);
            }
        } else {
            size = ((JPanel)getParent().getParent().getParent().getParent()).getSize();
            location = ((JPanel)getParent().getParent().getParent().getParent()).getLocationOnScreen();
        }
        // The hit test includes the edges, so a point exactly on the right or bottom border still
        // counts as inside.
        if (location.x <= eventPoint.x && location.x + size.width >= eventPoint.x && 
                location.y <= eventPoint.y && location.y + size.height >= eventPoint.y)
            isActive = true;
        

        if (isActive) {
            String cmpName = "main";
            // Nastavíme kontextovou nápovědu podle aktuální karty
            switch (parentInstrument.getActiveGUI()) {
                case 1:
                    cmpName = "onlinegui";
                    break;
                case 2:
                    cmpName = "panelfram";
                    break;
                case 4:
                    cmpName = "memorycontent";
                    break;
                case 5:
                    cmpName = "epromcontent";
                    break;
                case 6:
                    cmpName = "batchupload";
            }

            parentInstrument.getParentWindow().getHelper().setComponentName(cmpName);
        }                
   }
    
    /**
     * Does nothing here; EmptyGUI overrides it to show the message.
     */
    public void setWaitMessage(String message) { }
}
