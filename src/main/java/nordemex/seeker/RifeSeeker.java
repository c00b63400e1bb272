package nordemex.seeker;

import distinf.Info;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import jd2xx.JD2XX;

import nordemex.RavoRifeProperties;
import nordemex.devices.ARifeDevice;
import nordemex.gui.IRifeDeviceViewer;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;

/**
 * The class operates in anothre thread and looks for USB device Ravo Rife. It
 * is run as a thread.
 */
public class RifeSeeker extends ARifeSeeker {

    /** Scale factor */
    private float scale;

    public RifeSeeker(IRifeDeviceViewer deviceViewer, IRifeLogger logger, Languages languages, Connection dbConnection,
	    float scale) {
	super(deviceViewer, logger, languages, dbConnection);
	this.scale = scale;
    }

    @Override
    protected List<RifeInstrument> findDevices() {
	List<RifeInstrument> foundDevices = new ArrayList<RifeInstrument>();
	// The returned count bounds the indexes passed to getDeviceInfoDetail.
	int numberOfDevices = driver.createDeviceInfoList();
	boolean foundExactZapper = false;
	for (int i = 0; i < numberOfDevices; i++) {
	    try {
		if (driver.getDeviceInfoDetail(i).description.equals(ARifeDevice.NORDEMEX_DESCRIPTION)) {
		    // It is RR device
		    int pos = -1;
		    // When several instruments share the serial, the last one wins.
		    for (int j = 0; j < rifeInstruments.size(); j++) {
			if (ARifeDevice.getSerial(rifeInstruments.get(j).getDeviceInfo())
				.equals(ARifeDevice.getSerial(driver.getDeviceInfoDetail(i)))) {
			    pos = j;
			}
		    }
		    if (pos == -1) {
			// New element found
			foundDevices.add(new RifeInstrument(driver.getDeviceInfoDetail(i), logger, languages, dbConnection,
				scale, false, false));
		    } else {
			// Old element found. Reset offline state and use this instance again.
			rifeInstruments.get(pos).setOfflineOrigin(false);
			// Reusing the existing instance makes checkDevices treat it as already known.
			foundDevices.add(rifeInstruments.get(pos));
		    }
		}
		// This check is independent of the previous one, so a device matching both is handled
		// twice.
		if (Info.allowedNames.contains(driver.getDeviceInfoDetail(i).description)) {
		    // It is zapper
		    int pos = -1;
		    boolean thisIsExactZapper = false;
		    // The search stops at a zapper whose USB location also matches. Once such a match is
		    // found, the search is skipped for the rest of this scan.
		    for (int j = 0; j < rifeInstruments.size() && !foundExactZapper && !thisIsExactZapper; j++) {
			if (rifeInstruments.get(j).isZapper()
				&& rifeInstruments.get(j).getDeviceInfo().description
					.equals(driver.getDeviceInfoDetail(i).description)) {
			    pos = j;
			    if (rifeInstruments.get(j).getDeviceInfo().location == driver.getDeviceInfoDetail(i).location) {
				// Set found exactZapper (USB port)
				thisIsExactZapper = true;
				foundExactZapper = true;
			    }
			}
		    }
		    if (pos == -1) {
			// New element found
			foundDevices.add(new RifeInstrument(driver.getDeviceInfoDetail(i), logger, languages, dbConnection,
				scale, true, false));
		    } else {
			if (rifeInstruments.get(pos).isZapper()) {
			    // It is zapper device
			    if ((foundExactZapper && thisIsExactZapper) || !foundExactZapper) {
				// Only device for exact zapper.
				foundZapperDeviceInfo = driver.getDeviceInfoDetail(i);
			    }
			}
			// Reset offline state
			rifeInstruments.get(pos).setOfflineOrigin(false);
			foundDevices.add(rifeInstruments.get(pos));
		    }
		}
	    } catch (IOException ex) {
		logger.logDevice(getClass().getName(), i,
			String.format("%s, %s", Languages.getTranslation("TEXT_DEV_ERR_GET_INFO"), ex));
	    }
	}
	// Set checked devices if there is atleast one.
	List<String> checkedDeviceList = RavoRifeProperties.getCheckedDeviceList();
	// Serials saved as checked but not present now are added as offline instances, the last
	// constructor argument being true.
	for (int i = 0; i < checkedDeviceList.size(); i++) {
	    int found = -1;
	    // First find amongst freshly seeked devices.
	    for (int j = 0; j < foundDevices.size(); j++) {
		if (ARifeDevice.getSerial(foundDevices.get(j).getDeviceInfo()).equals(checkedDeviceList.get(i))) {
		    found = i;
		}
	    }
	    if (found == -1) {
		//Find the found one amongst previously found devices.
		boolean actFound = false;
		for (RifeInstrument actInstrument : rifeInstruments) {
		    if (ARifeDevice.getSerial(actInstrument.getDeviceInfo()).equals(checkedDeviceList.get(i))) {
			actFound = true;
		    }
		}
		if (!actFound) {
		    // Create a new Device instance
		    JD2XX.DeviceInfo di = new JD2XX.DeviceInfo();
		    di.serial = checkedDeviceList.get(i);
		    if (RavoRifeProperties.getSelection("Is_zapper", di.serial)) {
			// The description comes from serialNameMap, because checkDevices matches zappers by
			// description.
			di.description = Info.serialNameMap.get(di.serial);
			foundDevices.add(new RifeInstrument(di, logger, languages, dbConnection, scale, true, true));
		    } else {
			// This matches the description findDevices uses to recognise these devices.
			di.description = ARifeDevice.NORDEMEX_DESCRIPTION;
			foundDevices.add(new RifeInstrument(di, logger, languages, dbConnection, scale, false, true));
		    }
		} // Else nothing - it is already present in rifeInstrument
	    }
	}
	return foundDevices;
    }
}
