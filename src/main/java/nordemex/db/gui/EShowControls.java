package nordemex.db.gui;

/**
 * States of the patogen list form that decide which controls are enabled.
 */
public enum EShowControls {
	/** Nothing selected */
	SHOW_CONTROLS_INIT,
	/** A patogen is selected */
	SHOW_CONTROLS_RECORD_SELECTED,
	/** A patogen is being added or edited */
	SHOW_CONTROLS_EDIT
}
