/*
 * Editor panel that lays out label and input pairs from PropertyField objects, lets the user save
 * them to a file or revert them, and keeps the locale in step with the first field. setFields must
 * run before updateLanguage, save, cancel or setLanguage, since each of them walks fields_. The
 * language list in the properties maps language-country keys to display names, and setLanguage
 * turns the first field's display name back into locale.language and locale.country.
 * MaintenanceMode shows the panel by its toString and calls onEnter each time it is selected.
 */
package com.cydezo.megamouth.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for editing properties, and saving the updates
 * into a file.
 * 
 */
public class MegamouthPropertyEditorPanel extends JPanel {
    private static final long serialVersionUID = 3750669817822349315L;
    /**
     * Null until setFields is called; index 0 is read as the language selector by setLanguage.
     */
    private PropertyField[] fields_;
    private final MegamouthProperties properties_;
    /**
     * The buttons stay null unless showButtons_ is set, which is why updateLanguage checks them
     * before use.
     */
    private JButton saveButton_ = null;
    private JPanel buttonPanel_;
    private JButton cancelButton_ = null;
    private final String title_;
    private final String description_;
    private final boolean showButtons_;
    private final String saveFile_;
    private final JPanel panel_;
    /**
     * Keys are language-country strings and values their display names; insertion order makes the
     * first listed entry the fallback.
     */
    private final Map<String, String> languageMap_ = new LinkedHashMap<>();

    public MegamouthPropertyEditorPanel(MegamouthProperties properties, boolean showButtons, final String title,
            final String description, final String file) {
        super();
        properties_ = properties;
        showButtons_ = showButtons;
        title_ = title;
        description_ = description;
        saveFile_ = file;

        // Parses entries like "en-US:English,fr-FR:French" into en-US→English and fr-FR→French;
        // every entry needs a colon, and a repeated key keeps its first position but its last
        // display name.
        String languages = properties_.substitute("station.language.list");
        String[] languageList = languages.split(",");
        for (String language : languageList) {
            String[] languageEq = language.split(":");
            languageMap_.put(languageEq[0], languageEq[1]);
        }
        String lang = getLanguage();
        // The display name, not the key, is stored as the station language.
        properties_.setProperty("cts.station.language", lang);

        panel_ = new JPanel();
    }

    /**
     * Assign editable field input pairs on the panel to update critical
     * information.
     * 
     * @param fields
     *            Set of components to use
     */
    public void setFields(final PropertyField[] fields) {
        fields_ = fields;
        // Everything is removed first so setFields can be called again to rebuild the panel.
        removeAll();
        panel_.removeAll();
        setLayout(new BorderLayout());

        JPanel outerPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        outerPanel.setLayout(layout);
        JLabel title = new JLabel("<html><b>" + properties_.getMessage(title_) + "</b></html>");
        outerPanel.add(title, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        JLabel description = new JLabel(properties_.getMessage(description_));
        description.setBackground(null);
        outerPanel.add(description, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));

        // Adds a label and then its component for each field, so packBag finds labels at even
        // indices and components at odd ones.
        for (PropertyField field : fields_) {
            panel_.add(field.getLabel());
            panel_.add(field.getComponent());
        }
        packBag();

        outerPanel.add(panel_, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        add(outerPanel, BorderLayout.CENTER);
        if (showButtons_)
            addButtons();
    }

    public PropertyField[] getFields() {
        return fields_;
    }

    private String getLanguage() {
        String language = properties_.getProperty("locale.language", "en");
        String country = properties_.getProperty("locale.country", "US");
        String lang = language + "-" + country;
        // An unknown locale, such as "de-US" when only en-US is listed, falls back to the first
        // listed display name; the list must hold at least one entry.
        if (!languageMap_.containsKey(lang)) {
            return languageMap_.values().iterator().next();
        }
        return languageMap_.get(lang);
    }

    public Object[] getLanguages() {
        return languageMap_.values().toArray();
    }

    public void setLanguage() {
        // Takes the display name chosen in the first field and maps it back to its key, so English
        // becomes en-US; an unknown name falls back to the first key.
        String lang = fields_[0].getValue();
        if (languageMap_.containsValue(lang)) {
            for (Map.Entry<String, String> entry : languageMap_.entrySet()) {
                if (entry.getValue().equals(lang)) {
                    lang = entry.getKey();
                    break;
                }
            }
        }
        else {
            lang = languageMap_.keySet().iterator().next();
        }
        String[] langList = lang.split("-");
        // A key that does not split into exactly two parts, such as "en", leaves the locale
        // unchanged.
        if (langList.length != 2) {
            return;
        }
        // For example, en-US sets locale.language=en and locale.country=US, and then the
        // properties reload their messages.
        properties_.setProperty("locale.language", langList[0]);
        properties_.setProperty("locale.country", langList[1]);
        properties_.updateLanguage();
    }

    /**
     * Update the text on the panel, based on the current locale
     */
    public void updateLanguage() {
        // The locale is applied first so the texts below are fetched in the new language.
        setLanguage();
        if (saveButton_ != null) {
            saveButton_.setText(properties_.getMessage("mm.ui.save"));
        }
        if (cancelButton_ != null) {
            cancelButton_.setText(properties_.getMessage("mm.ui.cancel"));
        }
        for (PropertyField field : fields_) {
            field.updateLanguage();
        }
    }

    /**
     * Save all the settings into the save file
     */
    public void save() {
        // Language has to happen first
        setLanguage();
        for (PropertyField field : fields_) {
            field.save();
        }
        // After every field has saved, the save-file name is substituted and handed to
        // properties_.update.
        properties_.update(properties_.substitute(saveFile_));
    }

    private void addButtons() {
        buttonPanel_ = new JPanel();
        saveButton_ = new JButton(properties_.getMessage("mm.ui.save"));
        saveButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                save();
            }
        });
        buttonPanel_.add(saveButton_);

        cancelButton_ = new JButton(properties_.getMessage("mm.ui.cancel"));
        cancelButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                cancel();
            }
        });
        buttonPanel_.add(cancelButton_);
        add(buttonPanel_, BorderLayout.SOUTH);
    }

    /**
     * Restore all the editable fields back to what they originally were
     */
    protected void cancel() {
        // After reverting, updateLanguage re-reads the first field, so the locale also returns to
        // the reverted choice.
        for (PropertyField field : fields_) {
            field.revert();
        }
        updateLanguage();
    }

    private void packBag() {
        GridBagLayout bag = new GridBagLayout();
        panel_.setLayout(bag);
        GridBagConstraints gbc;
        Component[] components = panel_.getComponents();

        for (int i = 0; i < components.length; i++) {
            // Lays components out in two columns: i=4 gives x=0, y=2 (a label), and i=5 gives x=1,
            // y=2 (its component).
            final int x = i % 2;
            final int y = i / 2;
            if (x == 0) {
                gbc = new GridBagConstraints(x, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 10, 0, 0), 5, 5);
            }
            else {
                // Only the component column has weightx 1, so it takes any extra width.
                gbc = new GridBagConstraints(x, y, 1, 1, 1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 10), 5, 5);
            }
            bag.setConstraints(components[i], gbc);
        }
    }

    /**
     * Null when the panel was built without buttons.
     */
    public JPanel getButtonPanel() {
        return buttonPanel_;
    }

    /**
     * The panel will be used in a list.  Display it with the
     * title from the resource bundle.
     * 
     * @return Name to display (by toString()) operation.
     */
    @Override
    public String toString() {
        // MaintenanceMode's list shows this localized title as the panel's name.
        return properties_.getMessage(title_);
    }

    /**
     * When a property editor is about to be shown, an operation
     * may need to be performed.  In this base version no 
     * action is taken.
     */
    public void onEnter() {}
}
