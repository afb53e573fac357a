/*
 * Supplies the list of selectable time zones, plus the reverse lookup from a zone id to its label.
 * The static table of description and id pairs is copied by the constructor into an
 * insertion-ordered map, which is the only instance state. getTimeZones returns that same map
 * object. getTimezoneDescForValue scans it by value to find the description for an id.
 */
package com.quanora.hobolink.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

/**
 * One application-scoped instance builds the map once and shares it with every request; nothing in
 * this class changes it after the constructor. The table pairs a display description with a time
 * zone id. Descriptions are HTML-escaped ("&amp;") and keep that text as map keys, so lookups by
 * description must use the escaped form. The Etc/GMT ids carry the opposite sign to their labels,
 * as those zones define: "GMT-05:00" maps to "Etc/GMT+5", five hours behind UTC.
 */
@ManagedBean
@ApplicationScoped
public class TimeZoneBean implements Serializable {
    
    // Pairs of display description and time zone id, in display order.
    public static final String[][] supportedTimeZones = {
        {"UTC","UTC"},
        {"USA &amp; Canada, Eastern Time","America/New_York"},
        {"USA, Indiana (East)","America/Indiana/Indianapolis"},

        {"USA &amp; Canada, Central Time","America/Chicago"},
        {"USA &amp; Canada, Mountain Time","America/Denver"},
        {"USA, Arizona","America/Phoenix"},

        {"USA &amp; Canada, Pacific Time","America/Los_Angeles"},        
        {"USA, Alaska","America/Juneau"},
        {"USA, Hawaii","Pacific/Honolulu"},
        {"Afghanistan, Kabul","Asia/Kabul"},

        {"Argentina, Buenos Aires","America/Argentina/Buenos_Aires"},
        {"Armenia, Yerevan","Asia/Yerevan"},
        {"Australia, Adelaide","Australia/Adelaide"},
        {"Australia, Brisbane","Australia/Brisbane"},
        {"Australia, Darwin","Australia/Darwin"},

        {"Australia, Hobart","Australia/Hobart"},
        {"Australia, Melbourne","Australia/Melbourne"},
        {"Australia, Perth","Australia/Perth"},
        {"Australia, Sydney","Australia/Sydney"},
        {"Austria, Vienna","Europe/Vienna"},

        {"Azerbaijan, Baku","Asia/Baku"},
        {"Azores","Atlantic/Azores"},        
        {"Bangladesh, Dhaka","Asia/Dhaka"},        
        {"Belarus, Minsk","Europe/Minsk"},        
        {"Belgium, Brussels","Europe/Brussels"},

        {"Bolivia, La Paz","America/La_Paz"},        
        {"Bosnia &amp; Herzegovina, Sarajevo","Europe/Sarajevo"},        
        {"Bulgaria, Sofia","Europe/Sofia"},        
        {"Burma, Rangoon","Asia/Rangoon"},        
        {"Canada, Atlantic Time","America/Halifax"},

        {"Canada, Newfoundland","America/St_Johns"},
        {"Canada, Saskatchewan","America/Regina"},
        {"Cape Verde Islands","Atlantic/Cape_Verde"},
        {"Central America","America/Guatemala"},
        {"Chile, Santiago","America/Santiago"},

        {"China, Beijing","Asia/Shanghai"},
        {"China, Chongqing","Asia/Chongqing"},
        {"China, Hong Kong","Asia/Hong_Kong"},
        {"China, Taipei","Asia/Taipei"},
        {"China, Urumqi","Asia/Urumqi"},

        {"Colombia, Bogota","America/Bogota"},
        {"Croatia, Zagreb","Europe/Zagreb"},        
        {"Czech Republic, Prague","Europe/Prague"},
        {"Denmark, Copenhagen","Europe/Copenhagen"},
        {"Egypt, Cairo","Africa/Cairo"},                

        {"Estonia, Tallinn","Europe/Tallinn"},
        {"Fiji","Pacific/Fiji"},
        {"Finland, Helsinki","Europe/Helsinki"},
        {"France, Paris","Europe/Paris"},        
        {"Georgia, Tbilisi","Asia/Tbilisi"},

        {"Germany, Berlin","Europe/Berlin"},        
        {"Greece, Athens","Europe/Athens"},                
        {"Greenland","America/Godthab"},        
        {"Guam","Pacific/Guam"},                
        {"Guyana, Georgetown","America/Guyana"},

        {"Hungary, Budapest","Europe/Budapest"},        
        {"India, New Delhi","Asia/Calcutta"},        
        {"Indonesia, Jakarta","Asia/Jakarta"},        
        {"Iran, Tehran","Asia/Tehran"},        
        {"Iraq, Baghdad","Asia/Baghdad"},
        {"Ireland, Dublin","Europe/Dublin"},                        
        {"Israel, Jerusalem","Asia/Jerusalem"},                
        {"Italy, Rome","Europe/Rome"},                
        {"Japan, Tokyo","Asia/Tokyo"},
        {"Kazakhstan, Almaty","Asia/Almaty"},
        {"Kenya, Nairobi","Africa/Nairobi"},        
        {"Korea, Seoul","Asia/Seoul"},        
        {"Kuwait","Asia/Kuwait"},        
        {"Latvia, Riga","Europe/Riga"},        
        {"Liberia, Monrovia","Africa/Monrovia"},
        {"Lithuania, Vilnius","Europe/Vilnius"},                
        {"Macedonia, Skopje","Europe/Skopje"},                
        {"Malaysia, Kuala Lumpur","Asia/Kuala_Lumpur"},
        {"Marshall Islands","Pacific/Majuro"},        
        {"Mexico, Chihuahua","America/Chihuahua"},        
        {"Mexico, Mazatlan","America/Mazatlan"},        
        {"Mexico, Mexico City","America/Mexico_City"},        
        {"Mexico, Monterrey","America/Monterrey"},        
        {"Mexico, Tijuana","America/Tijuana"},                
        {"Mid-Atlantic","Atlantic/South_Georgia"},        
        {"Midway Island","Pacific/Midway"},
        {"Mongolia, Ulaan Bataar","Asia/Ulaanbaatar"},
        {"Morocco, Casablanca","Africa/Casablanca"},
        {"Nepal, Kathmandu","Asia/Katmandu"},        
        {"The Netherlands, Amsterdam","Europe/Amsterdam"},        
        {"New Caledonia","Pacific/Noumea"},        
        {"New Zealand, Auckland","Pacific/Auckland"},        
        {"Oman, Muscat","Asia/Muscat"},        
        {"Papua New Guinea, Port Moresby","Pacific/Port_Moresby"},        
        {"Pakistan, Karachi","Asia/Karachi"},
        {"Peru, Lima","America/Lima"},        
        {"Poland, Warsaw","Europe/Warsaw"},        
        {"Portugal, Lisbon","Europe/Lisbon"},        
        {"Romania, Bucharest","Europe/Bucharest"},        
        {"Russia, Ekaterinburg","Asia/Yekaterinburg"},

        {"Russia, Kamchatka","Asia/Kamchatka"},        
        {"Russia, Magadan","Asia/Magadan"},        
        {"Russia, Moscow","Europe/Moscow"},        
        {"Russia, Novosibirsk","Asia/Novosibirsk"},        
        {"Russia, Vladivostok","Asia/Vladivostok"},
        {"Russia, Yakutsk","Asia/Yakutsk"},        
        {"Samoa","Pacific/Pago_Pago"},        
        {"Saudi Arabia, Riyadh","Asia/Riyadh"},        
        {"Serbia, Belgrade","Europe/Belgrade"},
        {"Siberia, Irkutsk","Asia/Irkutsk"}, 

        {"Siberia, Krasnoyarsk","Asia/Krasnoyarsk"},        
        {"Singapore","Asia/Singapore"},
        {"Slovakia, Bratislava","Europe/Bratislava"},
        {"Slovenia, Ljubljana", "Europe/Ljubljana"},
        {"South Africa, Pretoria","Africa/Johannesburg"},        
        {"Spain, Madrid","Europe/Madrid"},        
        {"Sweden, Stockholm","Europe/Stockholm"},        
        {"Thailand, Bangkok","Asia/Bangkok"},        
        {"Tonga, Nuku\"alofa","Pacific/Tongatapu"},

        {"Turkey, Istanbul","Europe/Istanbul"},
        {"Ukraine, Kyev","Europe/Kiev"},        
        {"United Kingdom, London","Europe/London"},        
        {"Uzbekistan, Tashkent","Asia/Tashkent"},        
        {"Venezuela, Caracas","America/Caracas"},

        {"West Central Africa","Africa/Algiers"},        
        {"Zimbabwe, Harare","Africa/Harare"},        
        {"GMT-12:00","Etc/GMT+12"},
        {"GMT-11:00","Etc/GMT+11"},
        {"GMT-10:00","Etc/GMT+10"},

        {"GMT-09:00","Etc/GMT+9"},
        {"GMT-08:00","Etc/GMT+8"},
        {"GMT-07:00","Etc/GMT+7"},
        {"GMT-06:00","Etc/GMT+6"},
        {"GMT-05:00","Etc/GMT+5"},

        {"GMT-04:00","Etc/GMT+4"},
        {"GMT-03:00","Etc/GMT+3"},
        {"GMT-02:00","Etc/GMT+2"},
        {"GMT-01:00","Etc/GMT+1"},
        {"GMT+00:00","Etc/GMT"},

        {"GMT+01:00","Etc/GMT-1"},
        {"GMT+02:00","Etc/GMT-2"},
        {"GMT+03:00","Etc/GMT-3"},
        {"GMT+04:00","Etc/GMT-4"},
        {"GMT+05:00","Etc/GMT-5"},

        {"GMT+06:00","Etc/GMT-6"},
        {"GMT+07:00","Etc/GMT-7"},
        {"GMT+08:00","Etc/GMT-8"},
        {"GMT+09:00","Etc/GMT-9"},
        {"GMT+10:00","Etc/GMT-10"},

        {"GMT+11:00","Etc/GMT-11"},
        {"GMT+12:00","Etc/GMT-12"},
        {"GMT+13:00","Etc/GMT-13"},
        {"GMT+14:00","Etc/GMT-14"}};

    /**
     * Keys are descriptions and values are zone ids, held in a LinkedHashMap. Iteration therefore
     * follows the table's row order rather than alphabetical or offset order. The reference is
     * final, but the map object itself is returned to callers.
     */
    private final Map<String,String> timezones;

    /**
     * Copies each row into the map, so the map's contents depend only on the static table as it
     * stands when the bean is built.
     */
    public TimeZoneBean() {
        // Sized from the table's row count so the map starts with room for every row.
        timezones = new LinkedHashMap<String,String>(supportedTimeZones.length);
        // For each row, index 0 is the key and index 1 the value; for example {"UTC","UTC"}
        // becomes key "UTC" with value "UTC". If two rows shared a description, the later put
        // would replace the id but keep the first row's position.
        for (String[] tz : supportedTimeZones) {
            // put keeps the position of the first insertion, so the display order is set by the
            // table row in which a description first appears.
            timezones.put(tz[0], tz[1]);
        }
    }

    /**
     * Returns the stored map itself rather than a copy. Iterating it yields description and id
     * pairs in table order, starting with "UTC" and ending with "GMT+14:00".
     */
    public Map<String,String> getTimeZones() {
        // Any change made through the returned map also changes what getTimezoneDescForValue sees,
        // since both use the same object.
        return timezones;
    }

    /**
     * Returns the displayed description for the time zone value.
     * null if time zone value doesn't exist in the list
     * 
     * @param timezoneValue the time zone value that identifies the time zone
     * @return the timezone description for the supplied timezone value
     */
    public String getTimezoneDescForValue(String timezoneValue) {
        // A linear scan in table order that returns the first description whose id matches. Each
        // lookup costs up to one pass over all rows.
        for (Map.Entry<String,String> entry: timezones.entrySet()) {
            // The comparison is exact and case-sensitive. A null argument never matches, since the
            // stored ids are non-null and equals(null) is false. For example, "Etc/GMT+5" matches
            // the row labelled "GMT-05:00".
            if (entry.getValue().equals(timezoneValue)) {
                // Returns the key exactly as stored, so "America/New_York" yields "USA &amp;
                // Canada, Eastern Time" with the entity intact.
                return entry.getKey();
            }
        }
        // Reached for null or for any id absent from the table, such as "Europe/Oslo", so callers
        // must handle a null description.
        return null;
    }

}
