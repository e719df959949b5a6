/*
 * Reads a binary tagged file of coordinate-system settings into a new DCLocalization.
 * doLocalizationImport opens the stream into the shared _file field, and every other reader method
 * pulls bytes from it, so they only work while an import is running. readB decodes one typed value
 * from a one-byte tag, and readBKeyValue pairs two of them. readHeader checks the magic bytes and
 * scans to the CRSTree entry. The group readers walk brace-delimited groups by counting nesting,
 * copying known numeric keys into _project. Errors and user cancellation end the import, and the
 * listener receives the outcome with the partly filled project.
 */
package com.eldenia.cslocalization.dcimport;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class ImportLandStarCRD
{
    /**
     * Open only during doLocalizationImport. Every read method consumes bytes from this shared
     * stream, so calls must follow the order of the data in the file.
     */
    public FileInputStream _file;
    /**
     * Replaced with a fresh project at the start of each import; the group readers write their
     * parsed numbers into its arrays.
     */
    public DCLocalization _project;

    /**
     * Returns false and sets a message when the user cancels, the header is rejected, or any
     * exception occurs; otherwise it returns true. The callback, if given, is notified in every
     * case after the stream is closed.
     */
    public boolean doLocalizationImport(String filePathName,
                                        ProgressListenerImportExport prgCB)
    {
        boolean result = true;
        String resultErrorMessage = null;
        _project = new DCLocalization();

        try
        {
            _file = new FileInputStream(filePathName);

            // Each pass expects a complete header followed by one named group, so the header check
            // runs again before every group.
            while (_file.available()>0)
            {
                if (prgCB != null)
                {
                    if (prgCB.isCanceled())
                    {
                        resultErrorMessage = "Canceled by user";
                        result = false;
                        break;
                    }
                }

                if (!readHeader())
                {
                    result = false;
                    resultErrorMessage = "Wrong format";
                    break;
                }

                // The key names the group and its value is expected to be the opening brace, which
                // is why the group readers start at nesting level 1.
                BKeyValue kv = readBKeyValue();
                if (kv==null)
                    break;

                // A missing value, or a key with no string such as a brace or unknown tag, ends
                // parsing quietly rather than failing the import.
                if (kv.value==null || kv.key.svalue == null)
                    break;

                // Unrecognised group names are consumed with skipGroup so the stream stays
                // positioned at the next header.
                if (kv.key.svalue.equals("Datum"))
                    readDatum();
                else if (kv.key.svalue.equals("Coordinate System"))
                    readCoordinateSystem();
                else if (kv.key.svalue.equals("Geoid"))
                    readGeoid();
                else
                    skipGroup();
            }
        }
        catch(Exception err)
        {
            // Any I/O or parse exception, including one raised by a truncated file, is reported as
            // a failure carrying the exception message.
            result = false;
            resultErrorMessage = err.getMessage();
        }
        finally
        {
            if (_file != null)
            {
                try
                {
                    _file.close();
                } catch(Exception err)
                {
                    // A failure to close overrides an otherwise successful result.
                    result = false;
                    resultErrorMessage = err.getMessage();
                }
            }

        }

        if (prgCB != null)
        {
            prgCB.onImportFinish(result,
                                 resultErrorMessage,
                                 _project);
        }

        return result;
    }

    /**
     * Reads one type byte and decodes the payload by tag. 'i' is a string with a one-byte length,
     * and 'S' is an 'i' marker followed by the same length byte and text. 'l' is a four-byte
     * big-endian unsigned integer, 'D' an eight-byte big-endian double, 'C' one byte taken as a
     * char, and '[' a list of values up to a ']' tag. Any other tag, including the braces and -1
     * at end of stream, returns with only type set and hasValue false.
     */
    public BValue readB() throws java.io.IOException
    {
        BValue v = new BValue();
        v.type = _file.read();
        v.hasValue = false;
        int len;

        if (v.type == 'i')
        {
            // The length is one unsigned byte, so strings hold at most 255 bytes; a length of 0
            // gives an empty string.
            len = _file.read();
            if (len>0)
            {
                byte[] data = new byte[len];
                _file.read(data);
                // Bytes are decoded with the platform default charset.
                v.svalue = new String(data);
            }
            else
                v.svalue = "";
            v.hasValue = true;
        }
        else if (v.type == 'S')
        {
            // If the byte after 'S' is not 'i', that byte is still consumed and the length is
            // treated as 0.
            if (_file.read()=='i')
                len = _file.read();
            else
                len = 0;

            if (len > 0)
            {
                byte[] data = new byte[len];
                _file.read(data);
                v.svalue = new String(data);
            }
            else
                v.svalue = "";
            v.hasValue = true;
        }
        else if (v.type == 'l')
        {
            byte[] data = new byte[4];
            // Zero-filling keeps the buffer defined if fewer than four bytes arrive.
            Arrays.fill( data, (byte) 0 );
            _file.read(data, 0, 4);
            v.lvalue = convertToLong(data);
            v.hasValue = true;
        }
        else if (v.type == 'D')
        {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.BIG_ENDIAN);
            _file.read(buffer.array() );
            v.dvalue = buffer.getDouble();
            v.hasValue = true;
        }
        else if (v.type == 'C')
        {
            v.cvalue = (char)_file.read();
            v.hasValue = true;
        }
        else if (v.type == '[')
        {
            ArrayList<BValue> p = new ArrayList<BValue>();
            do
            {
                // Recursive, so nested lists are decoded too; the closing ']' is consumed but not
                // stored.
                BValue vn = readB();

                if (vn.type == ']')
                    break;

                p.add(vn);
            }
            while (_file.available()>0);

            v.avalue = p.toArray(new BValue[0]);
            v.hasValue = true;
        }

        return v;
    }

    /**
     * Combines four bytes as unsigned values, most significant first. For example,
     * {0x00,0x00,0x01,0x02} gives 1*256 + 2 = 258, and the result always lies between 0 and
     * 4294967295.
     */
    public static long convertToLong(byte[] array)
    {
        return (array[0] & 0xFF)*256*256*256L + (array[1] & 0xFF)*256*256L + (array[2] & 0xFF)*256L + (array[3] & 0xFF);
    }

    /**
     * Never returns null. When the key carries no payload, such as a brace tag, value stays null
     * and the caller sees the tag through key.type.
     */
    public BKeyValue readBKeyValue() throws java.io.IOException
    {
        BKeyValue kvp = new BKeyValue();

        kvp.key = readB();
        if (kvp.key == null || kvp.key.hasValue == false)
            return kvp;

        kvp.value = readB();

        return kvp;
    }

    /**
     * Accepts the header only if nine magic bytes ending in an opening brace are followed by two
     * pairs. The first must have key "A" and a string containing the expected application name,
     * and the second key "V" with a nonzero integer. It then reads pairs until the key "CRSTree",
     * whose value is consumed as well, leaving the stream at the first group name. Reaching end of
     * stream first returns false.
     */
    public boolean readHeader() throws java.io.IOException
    {
        byte[] data = new byte[9];
        if (_file.read(data) != 9)
            return false;

        if (data[0] != 'J' || data[1] != 'B' || data[2] != 'U' ||
            data[3] != 'H' || data[4] != 1 || data[5] != 0 ||
            data[6] != 0 || data[7] != 0 || data[8] != '{')
        {
            return false;
        }

        BKeyValue kv = readBKeyValue();
        if (kv==null)
            return false;

        if (kv.key == null || kv.value == null)
            return false;
        
        if (kv.key.svalue == null)
            return false;

        if (!kv.key.svalue.equals("A") ||
             kv.value.svalue.indexOf("CHC Geomatics Office")==-1)
            return false;

        kv = readBKeyValue();
        if (kv==null)
            return false;

        if (kv.key == null || kv.value == null)
            return false;

        // A version that is not an 'l' value leaves lvalue at 0 and is rejected here.
        if (!kv.key.svalue.equals("V") || kv.value.lvalue == 0)
            return false;

        do
        {
            kv = readBKeyValue();
            if (kv==null)
                break;

            if (kv.key == null)
                break;

            if (kv.key.svalue == null)
                break;

            if (kv.key.svalue.equals("CRSTree"))
                return true;

        } while(_file.available()>0);

        return false;
    }

    /**
     * Starts at level 1 because the opening brace was already read as the value of the group key.
     * A brace may arrive as a key tag or as a value tag. For example, "Sub" with '{' raises the
     * level to 2, a lone '}' key lowers it to 1, and the final '}' brings it to 0 and stops.
     */
    public void skipGroup() throws java.io.IOException
    {
        int groupLevel = 1;

        while (groupLevel > 0 && _file.available()>0)
        {
            BKeyValue kv = readBKeyValue();
            if (kv.key != null)
            {
                if (kv.key.type == '{')
                    groupLevel++;
                else if (kv.key.type == '}')
                    groupLevel--;
            }
            if (kv.value != null)
            {
                if (kv.value.type == '{')
                    groupLevel++;
                else if (kv.value.type == '}')
                    groupLevel--;
            }
        }
    }

    /**
     * Walks the group like skipGroup while copying doubles into the project. semiMajor and
     * invFlattening go to ellipsoidParameters 0 and 1, and datumDx, Dy, Dz, Rx, Ry, Rz and Dk go
     * to datum 0 through 6 in that order. A matching key whose value is not a 'D' tag stores 0.
     */
    public void readDatum() throws java.io.IOException
    {
        int groupLevel = 1;

        while (groupLevel > 0 && _file.available()>0)
        {
            BKeyValue kv = readBKeyValue();
            if (kv.key != null)
            {
                if (kv.value != null)
                {
                    if (kv.key.svalue != null)
                    {
                        if (kv.key.svalue.equals("semiMajor"))
                            _project.ellipsoidParameters[0] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumDx"))
                            _project.datum[0] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumDy"))
                            _project.datum[1] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumDz"))
                            _project.datum[2] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumRx"))
                            _project.datum[3] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumRy"))
                            _project.datum[4] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumRz"))
                            _project.datum[5] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("datumDk"))
                            _project.datum[6] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("invFlattening"))
                            _project.ellipsoidParameters[1] = kv.value.dvalue;
                    }
                }
            }
            // Because nesting is counted after the key check, pairs inside nested subgroups are
            // matched against the same key names.
            if (kv.key != null)
            {
                if (kv.key.type == '{')
                    groupLevel++;
                else if (kv.key.type == '}')
                    groupLevel--;
            }
            if (kv.value != null)
            {
                if (kv.value.type == '{')
                    groupLevel++;
                else if (kv.value.type == '}')
                    groupLevel--;
            }
        }
    }

    /**
     * Copies doubles by key into projectionParameters. scale and horizScale go to 1, horizOrigX
     * and horizDeltX to 2, horizOrigY and horizDeltY to 3, vertlCoeffA to C to 4 through 6, lat0
     * to 7, lon0 to 8, north0 to 10 and east0 to 11. When two keys share an index, the one read
     * later in the file is kept.
     */
    public void readCoordinateSystem() throws java.io.IOException
    {
        int groupLevel = 1;

        while (groupLevel > 0 && _file.available()>0)
        {
            BKeyValue kv = readBKeyValue();
            if (kv.key != null)
            {
                if (kv.value != null)
                {
                    if (kv.key.svalue != null)
                    {
                        if (kv.key.svalue.equals("lon0"))
                            _project.projectionParameters[8] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("lat0"))
                            _project.projectionParameters[7] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("north0"))
                            _project.projectionParameters[10] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("east0"))
                            _project.projectionParameters[11] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("scale"))
                            _project.projectionParameters[1] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("horizOrigX"))
                            _project.projectionParameters[2] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("horizOrigY"))
                            _project.projectionParameters[3] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("horizDeltX"))
                            _project.projectionParameters[2] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("horizDeltY"))
                            _project.projectionParameters[3] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("horizScale"))
                            _project.projectionParameters[1] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("vertlCoeffA"))
                            _project.projectionParameters[4] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("vertlCoeffB"))
                            _project.projectionParameters[5] = kv.value.dvalue;
                        else if (kv.key.svalue.equals("vertlCoeffC"))
                            _project.projectionParameters[6] = kv.value.dvalue;
                    }
                }
            }
            if (kv.key != null)
            {
                if (kv.key.type == '{')
                    groupLevel++;
                else if (kv.key.type == '}')
                    groupLevel--;
            }
            if (kv.value != null)
            {
                if (kv.value.type == '{')
                    groupLevel++;
                else if (kv.value.type == '}')
                    groupLevel--;
            }
        }
    }

    /**
     * Geoid groups are consumed without storing anything.
     */
    public void readGeoid() throws java.io.IOException
    {
        skipGroup();
    }

    public class BKeyValue
    {
        /**
         * Holds the tag or name; value stays null when this has no payload.
         */
        public BValue key;
        public BValue value;
    }

    public class BValue
    {
        /**
         * The tag byte as read, or -1 at end of stream; only the field matching the tag is filled.
         */
        public int type;
        public long lvalue;
        public double dvalue;
        public char cvalue;
        public String svalue;
        public BValue[] avalue;
        /**
         * True only for the decoded tags, so braces and unknown tags leave it false.
         */
        public boolean hasValue;
    }
}
