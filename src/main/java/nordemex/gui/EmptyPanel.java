package nordemex.gui;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import nordemex.languages.Languages;

/**
 * Prázdný panel, který zobrazuje uživateli čekací zprávu.
 */
public class EmptyPanel extends JPanel {

    /**
     * Holds a translation key, not display text. It is passed to Languages.getTranslation on every
     * translateComponents call.
     */
    private String message;
    
    /**
     * Vytvoří nový EmptyPanel
     */
    public EmptyPanel() {
        // initComponents must run first, because translateComponents writes to lblWait. init then
        // replaces the literal label text with the translation of the message key.
        initComponents();
        message = "WAIT_FOR_DEVICE_READY";
        init();
    }

    /**
     * Metoda přeloží texty na GUI.
     */
    public final void init() {
        //Přeložíme texty
        translateComponents();
    }

    /**
     * Metoda přeloží všechny texty na panelu.
     */
    public void translateComponents() {
        lblWait.setText(Languages.getTranslation(message));
        repaint();
        // During the constructor the panel has no container yet, so getParent returns null and
        // only the panel itself is repainted.
        if (getParent() != null) {
            getParent().repaint();
        }
    }
    
    /**
     * Metoda nastaví zprávu, která se zobrazí uživateli.
     *
     * @param message ID zprávy z databáze překladů - není-li prázdná,
     * neprázdná zpráva se ulož. Má-li parametr hodnotu prázdného řetězce, 
     * zpráva se nemění a pouze se překládá.
     */
    public void setWaitMessage(String message) {
        if (!"".equals(message))
            this.message = message;
        
        translateComponents();
    }
    
    

    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {//GEN-BEGIN:initComponents

        lblWait = new JLabel();

        setLayout(new GridLayout());

        lblWait.setFont(new Font("Tahoma", Font.BOLD, 14));
        //Překlad textu se provádí v metodě translateComponents
        lblWait.setHorizontalAlignment(SwingConstants.CENTER);
        // Shown only until translateComponents runs, which the constructor does right after this
        // method.
        lblWait.setText("Cekejte...");
        lblWait.setHorizontalTextPosition(SwingConstants.CENTER);
        add(lblWait);
    }// </editor-fold>//GEN-END:initComponents


    
    
    // Variables declaration - do not modify                     
    private JLabel lblWait;
    // End of variables declaration                   
}
