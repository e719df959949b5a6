/*
 * Describes the allowed values of a feature field: a type (string, integer, number, enum) plus a
 * length, min/max bounds or an enum value list, and a default value. The static helpers map the
 * type to the codes 1 to 4 and to lowercase names, and fall back to string for unknown input.
 * domainToString and stringToDomain convert a domain to and from the semicolon text "type;params"
 * used inside FeatureCode's brackets; dbid and defValue are not part of that text.
 */
package com.eldenia.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 Domain for the type of a user field for a feature code type
 */
public class FeatureDomain implements Serializable, Cloneable {
    private static final long serialVersionUID = 2L;
    public static enum DomainType {
        DOMAIN_STRING,
        DOMAIN_INTEGER,
        DOMAIN_NUMBER,
        DOMAIN_ENUM
    }

    public long dbid = 0;
    public DomainType type = DomainType.DOMAIN_STRING;
    public int length = 256;
    public String defValue = "";
    /**
     * The bounds are used by integer and number domains; integer bounds are also stored as
     * doubles.
     */
    public double minValue;
    public double maxValue;
    /**
     * Enum values; stays null unless an enum domain is parsed from text that has at least one
     * value.
     */
    public ArrayList<String> values;

    public FeatureDomain() {
    }

    /**
     * Gives 1 to 4; int2DomainType maps those codes back and turns any other code into string.
     */
    public static int domainType2Int(DomainType t){
        switch (t){
            case DOMAIN_STRING:
                return 1;
            case DOMAIN_INTEGER:
                return 2;
            case DOMAIN_NUMBER:
                return 3;
            case DOMAIN_ENUM:
                return 4;
        }
        return 0;
    }

    public static String domainType2String(DomainType t){
        switch (t){
            case DOMAIN_STRING:
                return "string";
            case DOMAIN_INTEGER:
                return "integer";
            case DOMAIN_NUMBER:
                return "number";
            case DOMAIN_ENUM:
                return "enum";
        }
        return "";
    }

    public static DomainType int2DomainType(int t){
        switch (t){
            case 1:
                return DomainType.DOMAIN_STRING;
            case 2:
                return DomainType.DOMAIN_INTEGER;
            case 3:
                return DomainType.DOMAIN_NUMBER;
            case 4:
                return DomainType.DOMAIN_ENUM;
        }
        return DomainType.DOMAIN_STRING;
    }

    /**
     * Matching is exact and case-sensitive, so "Integer", unknown text or null all give string.
     */
    public static DomainType string2DomainType(String s){
        if(s != null){
            if(s.equals("string"))
                return DomainType.DOMAIN_STRING;
            if(s.equals("integer"))
                return DomainType.DOMAIN_INTEGER;
            if(s.equals("number"))
                return DomainType.DOMAIN_NUMBER;
            if(s.equals("enum"))
                return DomainType.DOMAIN_ENUM;
        }
        return DomainType.DOMAIN_STRING;
    }

    public String domainToString(){
        String res = "";
        // type name and parameters are separated by ';' as expected by stringToDomain
        res += domainType2String(type) + ";";
        switch(type){
            case DOMAIN_STRING:
                res += "" + length;
            break;
            case DOMAIN_INTEGER:
                // %.0f rounds to a whole number, e.g. 2.6 gives "3", so Integer.parseInt can read
                // it back.
                res += String.format("%.0f", minValue) + ";" + String.format("%.0f", maxValue);
            break;
            case DOMAIN_NUMBER:
                // %f writes six decimals with a decimal point, e.g. 1.5 becomes 1.500000.
                res += String.format(Locale.US, "%f", minValue) + ";" + String.format(Locale.US, "%f", maxValue);
            break;
            case DOMAIN_ENUM:
                // Values are joined with ';', so [a, b] gives "enum;a;b". An empty or null list
                // gives "enum;", which reads back with values null.
                String t = "";
                if (values != null){
                    for (String s : values){
                        if (t.length() > 0){
                            t += ";";
                        }
                        t += s;
                    }
                }
                res += t;
            break;
        }
        return res;
    }

    /**
     * Splits on ';' and reads parameters by position; s must not be null. A parameter that fails
     * to parse leaves that field at its default, and too few parameters leave all of them at
     * defaults. Example: "integer;0;x" gives an integer domain with minValue 0 and maxValue 0,
     * while "integer;5" keeps both bounds at 0.
     */
    public static FeatureDomain stringToDomain(String s){
        FeatureDomain res = new FeatureDomain();
        String[] fs = s.split("\\;");
        if (fs.length > 0){
            DomainType dt = string2DomainType(fs[0]);
            res.type = dt;
            if ((dt == DomainType.DOMAIN_STRING) && (fs.length > 1)){
                try {
                    res.length = Integer.parseInt(fs[1]);
                }
                catch (NumberFormatException e) {
                }
            }
            else if ((dt == DomainType.DOMAIN_INTEGER) && (fs.length > 2)){
                try {
                    // Integer bounds must be whole numbers, so "integer;1.5;10" keeps minValue 0
                    // and sets maxValue 10.
                    res.minValue = Integer.parseInt(fs[1]);
                }
                catch (NumberFormatException e) {
                }
                try {
                    res.maxValue = Integer.parseInt(fs[2]);
                }
                catch (NumberFormatException e) {
                }
            }
            else if ((dt == DomainType.DOMAIN_NUMBER) && (fs.length > 2)){
                try {
                    res.minValue = Double.parseDouble(fs[1]);
                }
                catch (NumberFormatException e) {
                }
                try {
                    res.maxValue = Double.parseDouble(fs[2]);
                }
                catch (NumberFormatException e) {
                }
            }
            else if ((dt == DomainType.DOMAIN_ENUM) && (fs.length > 1)){
                // Each part after the type becomes a value, in order; split drops trailing empty
                // parts, so "enum;a;;b;" gives a, "", b.
                res.values = new ArrayList<String>();
                for (int z = 1; z < fs.length; z++ ){
                    res.values.add(fs[z]);
                }
            }
        }
        return res;
    }

    /**
     * values gets a new list, so adding or removing values on the copy leaves this domain
     * unchanged.
     */
    public FeatureDomain clone() {
        FeatureDomain cloned = new FeatureDomain();

        cloned.dbid = this.dbid;
        cloned.type = this.type;
        cloned.defValue = this.defValue != null ? new String(this.defValue) : null;
        cloned.minValue = this.minValue;
        cloned.maxValue = this.maxValue;
        cloned.length = this.length;

        if (this.values != null){
            cloned.values = new ArrayList<String>();
            for (String value : this.values){
                cloned.values.add(value);     // adds a new reference to unchangable object
            }
        }
        return cloned;
    }
}
