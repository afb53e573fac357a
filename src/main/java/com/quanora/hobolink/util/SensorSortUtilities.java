package com.quanora.hobolink.util;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.quanora.dw.entity.Sensor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class contains the sort logic for sorting sensors.
 * 
 *
 */
public class SensorSortUtilities {

    // private constructor prevents instantiation of this class
    private SensorSortUtilities() {
    }

    /**
     * Sort sensors
     * 
     * @param sensors list of sensors to sort
     * @return the sorted list of remote sensors.
     */
    public static List<Sensor> sortSensorsRemote(List<Sensor> sensors) {
        // Sorts in place, so the list must be modifiable. Order: sensors with no end date first,
        // then latest end date, notes case-insensitively with missing notes last, serial number,
        // data type id ascending, latest start date. Data type id is unboxed, so it must not be
        // null.
        Collections.sort(sensors, new Comparator<Sensor>() {
            @Override
            public int compare(Sensor s1, Sensor s2) {
                return ComparisonChain.start()
                        .compare(s1.getEndDate(), s2.getEndDate(), Ordering.natural().reverse().nullsFirst())
                        .compare(s1.getSensorNotes(), s2.getSensorNotes(), Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsLast())
                        .compare(s1.getSerialNumber(), s2.getSerialNumber(), new AlphaNumericComparator())
                        .compare(s1.getDataTypeId().intValue(), s2.getDataTypeId().intValue(), Ordering.natural().nullsLast())
                        .compare(s1.getStartDate(), s2.getStartDate(), Ordering.natural().reverse().nullsLast())
                        .result();
            }
        });
        return sensors;
    }

    /**
     * Sort sensors
     * 
     * @param sensors list of sensors to sort
     * @return the sorted list of standalone sensors.
     */
    public static List<Sensor> sortSensorsStandalone(List<Sensor> sensors) {
        Collections.sort(sensors, new Comparator<Sensor>() {
            @Override
            public int compare(Sensor s1, Sensor s2) {
              // Same order as the remote sort except the serial key: serial and channel are
              // joined, as "SN-2", and compared as one string. A null part becomes the text
              // "null".
              return ComparisonChain.start()
                .compare(s1.getEndDate(), s2.getEndDate(), Ordering.natural().reverse().nullsFirst())
                .compare(s1.getSensorNotes(), s2.getSensorNotes(), Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsLast())
                .compare(s1.getSerialNumber() + "-" + s1.getChannelNumber(), // sort by serial number and channel number together
                            s2.getSerialNumber() + "-" + s2.getChannelNumber(), new AlphaNumericComparator())
                .compare(s1.getDataTypeId().intValue(), s2.getDataTypeId().intValue(), Ordering.natural().nullsLast())
                .compare(s1.getStartDate(), s2.getStartDate(), Ordering.natural().reverse().nullsLast())
                .result();
            }
        });
        return sensors;
    }
}
