/*
 * Reads a read-only SQLite geodetic database to list coordinate-system groups, systems, geoids,
 * ellipsoids, datums and projections, and turns them into XML coordinate-system (JCS) documents. A
 * shared instance from getInstance holds the handle `_db`. Most query methods open it on first use
 * through openDB, walk a Cursor row by row and fold repeated rows of one object into a single
 * entry. enumerateCS is the browsing entry point: the root CS, whose guid is empty, yields
 * synthetic top-level entries, and any other group is read from the database. The XML builders
 * always use WGS 84 as the source system. Static helpers trim JCS text to one selected TRANSFORM
 * and append missing closing tags.
 */
package com.eldenia.csrepository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Pair;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSGeographicArea;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSTransformationInfo;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cs.PrimeMeridian;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.cstranslib.CSTransFactory;
import com.eldenia.cws.CSTransLib;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSTransformTemplate;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Provides access to the Coordinate System Geographic Data Base.
 *
 */
public class CSRepository extends T {

  /**
   * Shared instance created lazily by getInstance and cleared by freeInstance; the field is
   * public, so other code can read or replace it directly.
   */
  public static CSRepository _instance = null;

  /**
   * Returns the same object on every call until freeInstance clears it; the database is not opened
   * here but by the first query that needs it.
   */
  public static CSRepository getInstance()
  {
    if(_instance == null)
      _instance = new CSRepository();
    return _instance;
  }

  /**
   * Closes the current instance's database handle before dropping the instance, so the next
   * getInstance builds a new object that starts with no open database.
   */
  public static synchronized void freeInstance()
  {
    if(_instance != null)
    {
      _instance.closeDB();
      _instance = null;
    }
  }

  /**
   * Read-only database handle, null while closed; query methods test it and call openDB, and
   * closeDB and the error paths in enumerateCS reset it to null so the next query reopens the
   * file.
   */
  public SQLiteDatabase _db;

  /**
   * Created only inside getTransfromationJCSXML and set back to null after each use there, so it
   * holds no state between calls.
   */
  public CSTransLib _cstranslib = null;


  /**
   * Static origin in degrees, shared by every instance; getTransfromationJCSXML converts it with
   * Deg2Rad to centre the local and user-defined templates, and it stays 0 until
   * setLatitudeLongitude0 is called.
   */
  public static double _latitude0 = 0;
  public static double _longitude0 = 0;

  /**
   * Sets both origin values together; the new values affect every later template built by
   * getTransfromationJCSXML.
   */
  public static void setLatitudeLongitude0(double lat, double lon)
  {
    _latitude0 = lat;
    _longitude0 = lon;
  }

  public static double getLatitude0() { return _latitude0; }
  public static double getLongitude0 () { return _longitude0; }

  /**
   * Source of the receiver's coordinate-system text for createJCSFromReceiver; while it is null,
   * that method parses an empty string instead.
   */
  public ReadCoordinateSystemInfoListener _readCSFromReceivderListener;

  public void setReadCoordinateSystemInfoListener( ReadCoordinateSystemInfoListener listener )
  {
    _readCSFromReceivderListener = listener;
  }

  public ReadCoordinateSystemInfoListener getReadCoordinateSystemInfoListener(  )
  {
    return _readCSFromReceivderListener;
  }

  /**
   * Geoid file names checked by isPayableGeoid with an exact, case-sensitive comparison;
   * enumerateGeoids leaves these out when asked to.
   */
  public static final String _payableGeoids[] = { "thai12hs_mmeg.bin", "TG03.BIN", "gcg2016_we.db3", "gcg2016_thu.db3", "gcg2016_su.db3", "gcg2016_sax.db3", "gcg2016_san.db3", "gcg2016_nw.db3", "gcg2016_no.db3", "gcg2016_mvp.db3", "gcg2016_kueste.db3", "gcg2016_hes.db3", "gcg2016_bra.db3", "gcg2016_baw.db3", "gcg2016.db3"};

  /**
   * Preferred language when one object has several localized-name rows; addToGroups and
   * addToGeoids replace the kept name only with a row whose LanguageID equals this value.
   */
  public String m_langid = __("en-US");

  /** Instance created */
  public CSRepository()
  {
    super("csrepository");
  }

  /**
   * Returns all root coordinate systems
   * @return
   */
  public CS getRootCS()
  {
    // The empty guid is the marker enumerateCS checks to return the synthetic top-level entries
    // without touching the database.
    CS cs = new CS();
    cs.csid = new CSGUID("");
    cs.name = __("All");
    cs.type = CS.CSType.GROUP;
    cs.area = new CSGeographicArea();
    cs.areaID = "";
    cs.group = "";
    return cs;
  }

  /**
   * Generates Continents group for enumerating
   * @return
   */
  public CS getContinentsCS()
  {
    CS group = new CS();
    // enumerateCS passes this guid's string form as ParentGroup and GroupID to list the groups and
    // systems beneath it.
    group.csid = new CSGUID("GRP_CONTINENTS");
    group.name = __("Continents");
    group.type = CS.CSType.GROUP;
    group.area = CSGeographicArea.CONTINENTS();
    group.areaID = group.area.areaID;
    return group;
  }

  /**
   * Generates World group for enumerating
   * @return
   */
  public CS getWorldCS()
  {
    CS group = new CS();
    group.csid = new CSGUID("GRP_WORLD");
    group.name = __("World");
    group.type = CS.CSType.GROUP;
    group.area = CSGeographicArea.WORLD();
    group.areaID = group.area.areaID;
    // Unlike the continents group, the world group also records its own id as its group.
    group.group = "GRP_WORLD";
    return group;
  }

  /**
   * Generates special coordinate system for interfacing with receiver CS reading
   * @return
   */
  public CS getReadFromReceiverCS()
  {
    CS receiverCS = new CS();
    // Synthetic entry with no database row; it is typed GRID and placed in the world area and
    // group, so it shows among ordinary grid systems.
    receiverCS.csid = new CSGUID("CSP_FROM_RECEIVER");
    receiverCS.name = __("Read CS from Receiver");
    receiverCS.type = CS.CSType.GRID;
    receiverCS.areaID = "ARE_WORLD";
    receiverCS.group = "GRP_WORLD";
    return receiverCS;
  }

  /**
   * Generates special coordinate system for local CS definition
   * @return
   */
  public CS getLocalCS()
  {
    CS localCS = new CS();
    // getTransfromationJCSXML compares a CS against this id to choose the oblique stereographic
    // template instead of a database lookup.
    localCS.csid = new CSGUID("CSL_UNKNOWN");
    localCS.name = __("New Local CS");
    localCS.type = CS.CSType.LOCAL;
    localCS.areaID = "ARE_WORLD";
    localCS.group = "GRP_WORLD";

    return localCS;
  }

  public CS getUserDefinedCS()
  {
    CS cs = new CS();
    // getTransfromationJCSXML compares a CS against this id to choose the transverse Mercator
    // template.
    cs.csid = new CSGUID("CSP_USER");
    cs.name = __("New User-Defined Grid");
    cs.type = CS.CSType.GRID;
    cs.areaID = "ARE_WORLD";
    cs.group = "GRP_WORLD";
    return cs;
  }

  /**
   * Enumerates CS groups and/or coordinate systems
   * @param parentGroup    Parent group
   * @param filter  Group type filter or NULL for no filtering
   * @return EnumerateResult.OK or any error result
   */
  public EnumerateResult enumerateCS(CS parentGroup, CSEnumerationFilter filter, ArrayList<CS> groupsAndSystems )
  {
    // Results are appended to the caller's list, which is never cleared; entries already in it
    // take part in de-duplication and in the group sort below.
    if(groupsAndSystems == null)
      return EnumerateResult.WRONG_PARAMETER;

    if(parentGroup==null || parentGroup.csid == null || parentGroup.csid.guid == null)
      return EnumerateResult.WRONG_PARAMETER;

    // An empty guid means the root: exactly five synthetic entries are added in the order world,
    // continents, receiver, local, user-defined, and the database is not needed.
    if(parentGroup.csid.guid.length() == 0)
    {
      groupsAndSystems.add(getWorldCS());
      groupsAndSystems.add(getContinentsCS());
      groupsAndSystems.add(getReadFromReceiverCS());
      groupsAndSystems.add(getLocalCS());
      groupsAndSystems.add(getUserDefinedCS());
      return EnumerateResult.OK;
    }

    // Returns NO_GEODATA when the database file is missing or cannot be opened; the list is left
    // as it was.
    if(_db==null && !openDB())
      return EnumerateResult.NO_GEODATA;

    if(_db==null)
      return EnumerateResult.NO_GEODATA;

    // The same parent string is bound to the group query and to both system queries.
    String sParentGroup = parentGroup.csid.toString();

    try
    {
      // Enumerate all groups
      {
        // The join yields one row per localized name, so a group can occur several times;
        // addToGroups folds those rows into one entry.
        String strSQLQuery = "SELECT CoordinateSystemGroups.GroupID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID FROM CoordinateSystemGroups, LocalizedNames WHERE ParentGroup=? AND LocalizedNames.ObjectID=CoordinateSystemGroups.GroupID ORDER BY LocalizedNames.LocalizedName;";

        Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sParentGroup) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          CS group = new CS();
          group.type = CS.CSType.GROUP;
          group.csid = new CSGUID(cursor.getString(0));
          group.name = cursor.getString(1);
          group.language = cursor.getString(2);
          group.group = parentGroup.csid.guid;

          //  no filter for groups
          {
            addToGroups(group,groupsAndSystems);
          }

          // moveToNext returning false ends the walk; the isAfterLast test also covers an empty
          // cursor right after moveToFirst.
          if(!cursor.moveToNext())
            break;
        }
        cursor.close();
      }

      // The sort runs after groups are added and before systems, so only groups (and any entries
      // already in the list) are reordered, while systems are appended afterward in query order.
      Collections.sort(groupsAndSystems, new Comparator<CS>() {
        public int priorityIndex( String groupID )
        {
          // Groups listed here come first, in this order; for example GRP_MEXICO (index 1)
          // precedes GRP_CANADA (index 2).
          final String priority[] = { "GRP_UNITED_STATES_USA", "GRP_MEXICO", "GRP_CANADA", "GRP_BRAZIL", "GRP_NIGERIA",
              "GRP_CHINA", "GRP_INDIA", "GRP_INDONESIA", "GRP_PAKISTAN", "GRP_ASIA_BANGLADESH_INDIA_PAKISTAN", "GRP_JAPAN",
              "GRP_RUSSIAN_FEDERATION" };

          for( int i=0; i<priority.length; i++)
          {
            if( groupID.equals(priority[i]) )
              return i;
          }

          return -1;
        }

        // A listed group always precedes an unlisted one: GRP_CHINA (index 5) against an unlisted
        // group named Albania returns -1, so China comes first although it sorts later by name.
        @Override
        public int compare( CS o1, CS o2)
        {
          String guid1 = o1.csid.guid;
          String guid2 = o2.csid.guid;

          int p1 = priorityIndex(guid1);
          int p2 = priorityIndex(guid2);

          // When neither group is listed, names are compared with String.compareTo, which is
          // case-sensitive and not locale-aware.
          if (p1 == -1 && p2 == -1)
            return o1.name.compareTo(o2.name);

          if (p1 != -1 && p2 == -1)
            return -1;

          if (p1 == -1 && p2 != -1)
            return 1;

          // Both indices lie between 0 and 11, so the subtraction cannot overflow.
          return p1 - p2;
        }
      });

      // Enumerate zoned coordinate systems
      {
        String strSQLQuery;
        // Alias A supplies the zone's localized name through CoordinateSystemZN and alias B the
        // system's name through CoordinateSystemID; C supplies the area bounds.
        strSQLQuery = "SELECT CoordinateSystems.CoordinateSystemID, CoordinateSystems.CoordinateSystemZN, A.LocalizedName, "+
            "A.LanguageID, B.LocalizedName, B.LanguageID, CoordinateSystems.CoordinateSystemType, "+
            "C.AreaID, C.WestBoundLon, C.SouthBoundLat, C.EastBoundLon, C.NorthBoundLat "+
            "FROM CoordinateSystems, LocalizedNames A, LocalizedNames B, GeographicAreas C "+
            "WHERE CoordinateSystems.GroupID =? AND CoordinateSystems.CoordinateSystemZN = A.ObjectID AND CoordinateSystems.AreaID = C.AreaID AND CoordinateSystems.CoordinateSystemID = B.ObjectID;";

        Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sParentGroup) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          CS cs = new CS();

          CSID csid = new CSID();
          csid.csID = cursor.getString(0);
          csid.zoneId = cursor.getString(1);

          // Each zoned entry's guid is the string form of the CSID holding both system id and
          // zone, the same form CSID.fromString splits in the single-system lookups.
          cs.csid = new CSGUID(csid.toString());

          String zoneName = cursor.getString(2);
          cs.language = cursor.getString(3);
          // A system named X with a zone named Y is listed as "X / Y".
          cs.name = cursor.getString(4) + " / " + zoneName;
          cs.type = CS.stringToType(cursor.getString(6));
          cs.group = parentGroup.csid.guid;
          cs.areaID = cursor.getString(7);
          cs.area = new CSGeographicArea();
          cs.area.areaID = cs.areaID;
          // Bounds are read with getFloat, so they keep only single precision.
          cs.area.regionWest = cursor.getFloat(8);
          cs.area.regionSouth = cursor.getFloat(9);
          cs.area.regionEast = cursor.getFloat(10);
          cs.area.regionNorth = cursor.getFloat(11);

          // A null filter accepts every system; the filter applies only to systems, never to
          // groups.
          boolean added = (filter==null)||filter.isTypeOK(cs.type, cs.area);
          if (added)
            addToGroups(cs, groupsAndSystems);

          if(!cursor.moveToNext())
            break;
        }
        cursor.close();
      }

      // Enumerate non-zoned coordinate systems
      {
        String strSQLQuery;
        // Restricting to an empty CoordinateSystemZN keeps this query to systems without zones,
        // which are named by their own id.
        strSQLQuery = "SELECT CoordinateSystems.CoordinateSystemID, CoordinateSystems.CoordinateSystemZN, "+
            "LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "+
            "CoordinateSystems.CoordinateSystemType, GeographicAreas.AreaID, "+
            "GeographicAreas.WestBoundLon, GeographicAreas.SouthBoundLat, "+
            "GeographicAreas.EastBoundLon, GeographicAreas.NorthBoundLat "+
            "FROM CoordinateSystems, LocalizedNames, GeographicAreas "+
            "WHERE CoordinateSystems.GroupID=? AND CoordinateSystems.CoordinateSystemID = LocalizedNames.ObjectID AND CoordinateSystems.AreaID = GeographicAreas.AreaID AND CoordinateSystems.CoordinateSystemZN = '';";

        Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sParentGroup) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          CS cs = new CS();

          CSID csid = new CSID();
          csid.csID = cursor.getString(0);
          csid.zoneId = cursor.getString(1);

          cs.csid = new CSGUID(csid.toString());
          cs.name = cursor.getString(2);
          cs.language = cursor.getString(3);
          cs.type = CS.stringToType(cursor.getString(4));
          cs.group = parentGroup.csid.guid;
          cs.areaID = cursor.getString(5);
          cs.area = new CSGeographicArea();
          cs.area.areaID = cs.areaID;
          cs.area.regionWest = cursor.getFloat(6);
          cs.area.regionSouth = cursor.getFloat(7);
          cs.area.regionEast = cursor.getFloat(8);
          cs.area.regionNorth = cursor.getFloat(9);

          boolean added = (filter==null)||filter.isTypeOK(cs.type, cs.area);
          if (added)
            addToGroups(cs, groupsAndSystems);

          if(!cursor.moveToNext())
            break;
        }
        cursor.close();
      }
    }
    catch (SQLiteDatabaseCorruptException e)
    {
      // The handle is closed and cleared so the next query reopens the file; entries added before
      // the failure stay in the caller's list.
      e.printStackTrace();
      _db.close();
      _db = null;
      return EnumerateResult.GEODATA_CORRUPTED;
    }
    catch (IllegalStateException ise)
    {
      // Same recovery as for a corrupt database: the handle is dropped and entries already added
      // remain in the list.
      ise.printStackTrace();
      _db.close();
      _db = null;
      return EnumerateResult.ILLEGAL_STATE;
    }

    return EnumerateResult.OK;
  }

  /**
   * Scans the whole list for an entry with an equal csid, so each addition costs time proportional
   * to the list size.
   */
  public void addToGroups( CS element, ArrayList<CS> groups )
  {
    for( CS existing : groups )
    {
      // The first entry seen for an id is kept; later rows for it never add a second entry.
      if( existing.csid.equals(element.csid) )
      {
        // A later row only renames the kept entry when its language is the preferred one; a null
        // language leaves the name unchanged.
        if( element.language != null && element.language.equals(m_langid) )
          existing.name = element.name;
        return;
      }
    }

    groups.add(element);

  }


  /**
   * Return an enumeration result
   */
  public enum EnumerateResult
  {
    OK, /**< List is successfully enumerated */
    WRONG_PARAMETER, /**< Wrong parameter is passed to the method */
    NO_GEODATA, /**< Geographic Data Base does not exist */
    GEODATA_CORRUPTED, /**< Geographic Data Base is corrupted */
    /**
     * Returned when a cursor throws IllegalStateException during enumeration; the database handle
     * has already been closed.
     */
    ILLEGAL_STATE
  }

  /** Checks whether the geoid file is one of the payable geoids */
  public boolean isPayableGeoid( String filename )
  {
    // Exact, case-sensitive match against every listed name; a name differing only in case is not
    // treated as payable.
    for( String i : _payableGeoids)
    {
      if( i.equals(filename) )
        return true;
    }
    return false;
  }

  /** Enumerates geoids available for all coordinate systems */
  public ArrayList<GeoidInfo> enumerateGeoids(boolean excludePayableGeoids)
  {
    // An empty list is returned when the database cannot be opened.
    ArrayList<GeoidInfo>  geoids = new ArrayList<>();
    if(_db==null && !openDB())
      return geoids;

    // Picks transformations from a horizontal source with no vertical system to a target that has
    // one, limited to those with a PAR_GEOID_MODEL_FILE value, whose string value becomes the file
    // name; rows are ordered by localized name.
    String strSQLQuery =
        "SELECT Transformations.TransformationID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "+
            "Transformations.SourceCoordinateSystemID, Transformations.SourceCoordinateSystemZN, "+
            "Transformations.SourceVerticalSystemID, Transformations.SourceVerticalSystemZN, "+
            "Transformations.TargetCoordinateSystemID, Transformations.TargetCoordinateSystemZN, "+
            "Transformations.TargetVerticalSystemID, Transformations.TargetVerticalSystemZN, "+
            "TransformationValues.StringValue, Transformations.TransformationModelID "+
            "FROM Transformations, TransformationValues, LocalizedNames "+
            "WHERE SourceCoordinateSystemID<>'' AND SourceVerticalSystemID='' AND SourceVerticalSystemZN='' AND TargetVerticalSystemID<>'' "+
            "AND TransformationValues.TransformationID = Transformations.TransformationID "+
            "AND TransformationParameterID = 'PAR_GEOID_MODEL_FILE' AND LocalizedNames.ObjectID = Transformations.TransformationID ORDER BY LocalizedNames.LocalizedName";

    Cursor cursor = _db.rawQuery(strSQLQuery, null);
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      GeoidInfo geoid = new GeoidInfo();
      geoid.csid = new CSGUID(cursor.getString(0));
      geoid.name = cursor.getString(1);
      geoid.language = cursor.getString(2);
      geoid.sourcecs = new CSVSIDs(
          new CSID(cursor.getString(3),cursor.getString(4)),
          new CSID(cursor.getString(5),cursor.getString(6)));
      geoid.targetcs = new CSVSIDs(
          new CSID(cursor.getString(7),cursor.getString(8)),
          new CSID(cursor.getString(9),cursor.getString(10)));
      geoid.filename = cursor.getString(11);
      geoid.modelid = new CSGUID(cursor.getString(12));

      // Payable files are skipped only when excludePayableGeoids is true; otherwise every geoid
      // row goes to addToGeoids.
      boolean exclude = excludePayableGeoids && isPayableGeoid(geoid.filename);
      if( !exclude )
        addToGeoids(geoid, geoids);

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();
    return geoids;
  }

  public void addToGeoids(GeoidInfo geoid, ArrayList<GeoidInfo> geoids )
  {
    // Compares only with the last kept entry, so folding relies on rows of one transformation
    // being adjacent in the cursor; a row with the same id elsewhere becomes a new entry.
    if( geoids.size() > 0 && geoids.get(geoids.size() - 1).csid.equals( geoid.csid ) )
    {
      if(geoid.language.equals(m_langid))
        geoids.get(geoids.size() - 1).name = geoid.name;
    }
    else
    {
      geoids.add(geoid);
    }
  }

  public ArrayList<Pair<String,String>> getCSInfo(CS cs)
  {
    // Returns label/value pairs for display: Type always, and for GRID and GEODETIC systems also
    // base system, projection (GRID only) and ellipsoid.
    ArrayList<Pair<String,String>> info = new ArrayList<>();

    if(_db==null && !openDB())
      return info;

    if(cs == null)
      return info;

    try
    {
      String type = "";
      switch(cs.type)
      {
        case GEODETIC: type = __("Geodetic"); break;
        case GRID: type = __("Grid"); break;
        case ECEF: type = __("ECEF"); break;
        case VERTICAL: type = __("Vertical"); break;
        case LOCAL: type = __("Local"); break;
        default: break;
      }
      info.add(new Pair<>(__("Type"), type));

      // Other types (ECEF, VERTICAL, LOCAL) get only the Type row.
      if(cs.type == CS.CSType.GRID || cs.type == CS.CSType.GEODETIC )
      {

        String baseCS = getRelatedSystemName(cs.csid);
        info.add(new Pair<>(__("Base system"), baseCS));

        if(cs.type == CS.CSType.GRID)
        {
          String projection = getProjectionNameForCS(cs.csid);
          String projectionParams = getProjectionParamsForCS(cs.csid);
          info.add(new Pair<>(__("Projection"), projection + " " + projectionParams ));
        }

        // A geodetic system has its own ellipsoid, while a grid system's ellipsoid is read from
        // its base system found through getRelatedSystemCS.
        CSGUID ellipsoidCSID = cs.csid;
        if( cs.type == CS.CSType.GRID )
        {
          CSID ellipsoidCS = getRelatedSystemCS(cs.csid);
          ellipsoidCSID = new CSGUID(ellipsoidCS.toString());
        }
        String ellipsoid = getEllipsoidNameForCS(ellipsoidCSID);
        String ellipsoidParams = getEllipsoidParamsForCS(ellipsoidCSID);
        info.add(new Pair<>(__("Ellipsoid"), ellipsoid + " " + ellipsoidParams ));
      }
    }
    catch (SQLException e)
    {
      // A database error ends the listing early; the pairs gathered so far are still returned.
      e.printStackTrace();
    }

    return info;
  }

  public static double getCurrentEpoch()
  {
    // Approximate decimal year, year plus day-of-year / 365: day 73 of year Y gives Y + 0.2, and
    // day 366 of a leap year gives slightly more than Y + 1.
    Calendar c = Calendar.getInstance();

    double year = c.get(Calendar.YEAR);
    double day = c.get(Calendar.DAY_OF_YEAR);
    return year + day / 365.0;
  }

  public static double getCurrentYearEpoch()
  {
    Calendar c = Calendar.getInstance();

    // Middle of the current calendar year: year Y gives Y + 0.5.
    double year = c.get(Calendar.YEAR);
    return year+0.5;
  }

  /** Retrieves target vertical system CS for a geoid CS */
  public CSID getVerticalSystemForGeoid(CSGUID geoidCS)
  {
    // An empty CSID is returned when the database is unavailable or no transformation has this id.
    CSID vs = new CSID();

    if(_db==null && !openDB())
      return vs;

    String strSQLQuery =
        "SELECT Transformations.TargetVerticalSystemID, Transformations.TargetVerticalSystemZN "+
            "FROM Transformations WHERE Transformations.TransformationID=?";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(geoidCS.toString()) });
    cursor.moveToFirst();

    // Only the first row is read, and the zone is always set to empty; the second selected column
    // is not used.
    while (!cursor.isAfterLast())
    {
      vs.csID = cursor.getString(0);
      vs.zoneId = "";
      break;
    }

    cursor.close();
    return vs;
  }

  /** Retrieves related coordinate system ID for any coordinate system */
  public CSID getRelatedSystemCS(CSGUID cs)
  {
    CSID relelated = new CSID();

    if(_db==null && !openDB())
      return relelated;

    // The guid is split into system id and zone, and both must match a row; a missing zone is
    // passed as it comes from CSID.fromString.
    CSID csid = CSID.fromString(cs.guid);
    String sCS = csid.csID;
    String sCSZN = csid.zoneId;

    String strSQLQuery =
        "SELECT CoordinateSystems.BaseSystemID, CoordinateSystems.BaseSystemZN "+
            "FROM CoordinateSystems WHERE CoordinateSystems.CoordinateSystemID=? AND CoordinateSystems.CoordinateSystemZN = ?;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sCS), String.valueOf(sCSZN) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      relelated.csID = cursor.getString(0);
      relelated.zoneId = cursor.getString(1);
      break;
    }

    cursor.close();
    return relelated;

  }

  /** Provides coordinate system CS name by ID string */
  public String getCSName(CSID cs)
  {
    if(_db==null && !openDB())
      return "";

    // Looks up only the system id, so every zone of one system gets the same name.
    return getLocalizedName(cs.csID);
  }

  /** Returns the name of the related system for a coordinate system CS guid */
  public String getRelatedSystemName(CSGUID csguid)
  {
    if(_db==null && !openDB())
      return "";

    // An empty related id makes getLocalizedName look up an empty object id, normally returning
    // "".
    CSID  cs = getRelatedSystemCS(csguid);
    return getLocalizedName(cs.csID);
  }

  /** Returns the projection id for coordinate system csguid */
  public String getProjectionIdForCS(CSGUID csguid)
  {
    if(_db==null && !openDB())
      return "";

    // Same guid split as getRelatedSystemCS; the first matching row's ProjectionID is returned, or
    // "" when there is none.
    CSID csid = CSID.fromString(csguid.guid);
    String sCS = csid.csID;
    String sCSZN = csid.zoneId;

    String strSQLQuery =
        "SELECT CoordinateSystems.ProjectionID "+
            "FROM CoordinateSystems WHERE CoordinateSystems.CoordinateSystemID=? AND CoordinateSystems.CoordinateSystemZN = ?;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sCS), String.valueOf(sCSZN) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      // The cursor is closed before the early return, since returning from inside the loop would
      // skip the close below.
      String id = cursor.getString(0);
      cursor.close();
      return id;
    }
    cursor.close();
    return "";
  }

  public String getProjectionNameForCS(CSGUID csguid)
  {
    if(_db==null && !openDB())
      return "";

    return getLocalizedName(getProjectionIdForCS(csguid));
  }

  /** Provides projection parameters and their values  for a coordinate system  */
  public String getProjectionParamsForCS(CSGUID csguid)
  {
    if(_db==null && !openDB())
      return "";

    // Two steps: find the CS's projection id, then format that projection's stored parameter
    // values.
    String projectionID = getProjectionIdForCS(csguid);
    return getProjectionParamsString(new CSGUID(projectionID));
  }

  public String getProjectionParamsString(CSGUID prjid)
  {
    if(_db==null && !openDB())
      return "";

    String strSQLQuery =
        "SELECT TransformationValues.TransformationModelID, TransformationValues.TransformationParameterID, "+
            "TransformationValues.DoubleValue, TransformationValues.StringValue, TransformationParameters.UnitType, "+
            "LocalizedNames.LocalizedName FROM TransformationValues, TransformationParameters, LocalizedNames "+
            "WHERE TransformationValues.TransformationID=? AND TransformationParameters.TransformationModelID=TransformationValues.TransformationModelID AND TransformationParameters.TransformationParameterID=TransformationValues.TransformationParameterID AND LocalizedNames.ObjectID=TransformationParameters.TransformationParameterID ORDER BY TransformationParameters.ParameterOrder;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(prjid.toString()) });
    cursor.moveToFirst();

    // Starts the display text; with no parameter rows the result is "(  )".
    String pars = "( ";
    LatLonFormat llFormat = new LatLonFormat();
    while (!cursor.isAfterLast())
    {
      String parameter = cursor.getString(1);
      double dValue = cursor.getDouble(2);
      String sValue = cursor.getString(3);
      String type = cursor.getString(4);
      String name = cursor.getString(5);

      // Angles are stored in radians and shown in degrees, as latitude or longitude when the
      // parameter id contains LATITUDE or LONGITUDE; lengths get a translated metre suffix, scale
      // uses "%.4fppm", integer "%.0f" and real "%.5f", so real 0.9996 prints as 0.99960 in the
      // default locale; other types keep StringValue.
      pars += "\n  " + name + "=";

      // Convert length to text

      if(type.equals("length"))
        sValue = CoordinateFormat.lengthToString(dValue)+ __("m");
        // Convert angle to text
        else if(type.equals("angle"))
        {
          if (parameter.indexOf("LATITUDE")!=-1)
            sValue = CoordinateFormat.latitudeToString(DEG2RAD.Rad2Deg(dValue),llFormat);
          else if(parameter.indexOf("LONGITUDE")!=-1)
            sValue = CoordinateFormat.longitudeToString(DEG2RAD.Rad2Deg(dValue),llFormat);
          else
            sValue = CoordinateFormat.angleToString(DEG2RAD.Rad2Deg(dValue));
        }
        // Convert scale to text
        else if(type.equals("scale"))
          sValue = String.format("%.4fppm", dValue);
        else if(type.equals("integer"))
          sValue = String.format("%.0f",dValue);
        else if(type.equals("real"))
          sValue = String.format("%.5f",dValue);


      // An empty or null text falls back to the raw double through string concatenation.
      if(sValue!=null && sValue.length()>0)
        pars += sValue;
      else
        pars += dValue;

      if(!cursor.moveToNext())
        break;

      // The separator is added only after moveToNext succeeds, so no trailing comma precedes the
      // closing bracket.
      pars += " , ";
    }
    pars += " )";
    cursor.close();
    return pars;
  }

  /** Provides parameters and their values for a transformation */
  public ArrayList<Pair<String, String>> getProjectionParamValues(CSGUID prjid)
  {
    // Raw id/value pairs in ParameterOrder, used by createJCSXML to write the geoid model
    // element's attributes.
    ArrayList<Pair<String, String>> pars = new ArrayList<>();

    if(_db==null && !openDB())
      return pars;

    String strSQLQuery =
        "SELECT TransformationValues.TransformationParameterID, "+
            "TransformationValues.DoubleValue, TransformationValues.StringValue "+
            "FROM TransformationValues, TransformationParameters "+
            "WHERE TransformationValues.TransformationID=? AND TransformationParameters.TransformationModelID=TransformationValues.TransformationModelID AND TransformationParameters.TransformationParameterID=TransformationValues.TransformationParameterID ORDER BY TransformationParameters.ParameterOrder;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(prjid.toString()) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      String parId = cursor.getString(0);
      double value = cursor.getDouble(1);
      String sValue = cursor.getString(2);

      // StringValue wins when non-empty; otherwise the double is written by concatenation, so
      // 500000 becomes "500000.0" and 0.9996 stays "0.9996".
      if(sValue!=null && sValue.length()>0)
        pars.add(new Pair<>(parId, sValue));
      else
        pars.add(new Pair<>(parId, "" + value));

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();
    return pars;
  }

  /** Retrieves ellipsoid CS id for a coordinate system */
  public String getEllipsoidIdForCS(CSGUID csguid)
  {
    if(_db==null && !openDB())
      return "";

    // Reads the EllipsoidID of the row matching both system id and zone, returning "" when there
    // is no row.
    CSID csid = CSID.fromString(csguid.guid);
    String sCS = csid.csID;
    String sCSZN = csid.zoneId;

    String strSQLQuery =
        "SELECT CoordinateSystems.EllipsoidID "+
            "FROM CoordinateSystems WHERE CoordinateSystems.CoordinateSystemID=? AND CoordinateSystems.CoordinateSystemZN=?;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sCS), String.valueOf(sCSZN) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      String id = cursor.getString(0);
      cursor.close();
      return id;
    }

    cursor.close();
    return "";
  }

  /** Provides ellipsoid name for a coordinate system */
  public String getEllipsoidNameForCS(CSGUID csid)
  {
    if(_db==null && !openDB())
      return "";

    return getLocalizedName(getEllipsoidIdForCS(csid));
  }

  /** Provides ellipsoid axis and flattening for a coordinate system */
  public Ellipsoid getEllipsoidForCS(CSGUID csid)
  {
    if(_db==null && !openDB())
      return null;

    String id = getEllipsoidIdForCS(csid);
    // A system without a stored ellipsoid id returns null before querying Ellipsoids.
    if(id == null || id.length() == 0)
      return null;

    Ellipsoid e = null;
    String strSQLQuery =
        "SELECT Ellipsoids.SemiMajorAxis, Ellipsoids.Flattening "+
            "FROM Ellipsoids WHERE Ellipsoids.EllipsoidID=?;";

    // Only A and F are filled from the first matching row; id and name stay unset on the returned
    // object.
    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ id });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      e = new Ellipsoid();
      e.A = cursor.getDouble(0);
      e.F = cursor.getDouble(1);
      break;
    }

    cursor.close();
    return e;
  }

  /** Finds the ellipsoid matching semi-major axis and flattening */
  public Ellipsoid getEllipsoidForAF(double a, double f)
  {
    if(_db==null && !openDB())
      return null;

    // Matches within ±0.0001 on the semi-major axis and ±1e-8 on the flattening, with the bounds
    // written into the SQL text from Java doubles; for a = 6378137 only rows with an axis strictly
    // between 6378136.9999 and 6378137.0001 qualify.
    String strSQLQuery =
        "SELECT Ellipsoids.EllipsoidID, Ellipsoids.SemiMajorAxis, Ellipsoids.Flattening "+
            "FROM Ellipsoids WHERE Ellipsoids.SemiMajorAxis>"+(a-0.0001)+" AND Ellipsoids.SemiMajorAxis<"+(a+0.0001)+
            "  AND Ellipsoids.Flattening>"+(f-0.00000001)+" AND Ellipsoids.Flattening<"+(f+0.00000001)+";";

    Cursor cursor = _db.rawQuery(strSQLQuery, null);
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      Ellipsoid e = new Ellipsoid();
      String id = cursor.getString(0);
      e.elid = new CSGUID(id);
      e.name = getLocalizedName(id);
      e.A = cursor.getDouble(1);
      e.F = cursor.getDouble(2);
      cursor.close();
      return e;
    }

    cursor.close();
    return null;
  }

  /** provides ellipsoid parameters */
  public String getEllipsoidParamsForCS(CSGUID csid )
  {
    // Returns "" when no ellipsoid is found, so callers can append the result unconditionally.
    Ellipsoid e = getEllipsoidForCS(csid);
    if(e==null)
      return "";

    // Shows inverse flattening; a flattening with magnitude at or below 1e-9, as for a sphere, is
    // shown as 0 instead of dividing by almost zero.
    double rf = e.F;
    if(Math.abs(rf)>1e-9)
      rf = 1./rf;
    else
      rf = 0;

    // With A = 6378137 and F = 0.00335281066474748 this gives ( A=6378137.000  1/RF=298.257224 ),
    // using the default locale's decimal separator.
    return String.format("\n   ( A=%1$.3f  1/RF=%2$.6f )", e.A, rf);
  }

  /** Retrieves pime meridian info for coordinate system */
  public PrimeMeridian getPrimeMeridianForCS(CSGUID csid)
  {
    if(_db==null && !openDB())
      return null;

    CSID csi = CSID.fromString(csid.guid);
    String sCSID = csi.csID;
    String sCSZN = csi.zoneId;

    // Joins the system's prime meridian to its localized name and Greenwich longitude; the first
    // row wins and null is returned when none match.
    String strSQLQuery =
        "SELECT CoordinateSystems.PrimeMeridianID, LocalizedNames.LocalizedName, PrimeMeridians.GreenwichLongitude "+
            "FROM PrimeMeridians,CoordinateSystems,LocalizedNames "+
            "WHERE CoordinateSystems.CoordinateSystemID=?"+
            " AND CoordinateSystems.CoordinateSystemZN=?"+
            " AND PrimeMeridians.PrimeMeridianID=CoordinateSystems.PrimeMeridianID "+
            "AND LocalizedNames.ObjectID=CoordinateSystems.PrimeMeridianID;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(sCSID), String.valueOf(sCSZN) });
    cursor.moveToFirst();

    while((!cursor.isAfterLast()))
    {
      PrimeMeridian pm = new PrimeMeridian();
      pm.pmid = new CSGUID(cursor.getString(0));
      pm.name = cursor.getString(1);
      pm.longitude0 = cursor.getDouble(2);
      cursor.close();
      return pm;
    }

    cursor.close();
    return null;
  }

  /** Helper function that returns a name for object id string */
  public String getLocalizedName(String id)
  {
    // Uses _db directly without opening it, so callers must already have an open database.
    String strSQLQuery =
        "SELECT LocalizedNames.LocalizedName, LocalizedNames.LanguageID "+
            "FROM LocalizedNames WHERE LocalizedNames.ObjectID=?;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(id) });
    cursor.moveToFirst();

    // Returns the first row's name whatever its language, or "" when the id has no name rows.
    String name = "";
    while (!cursor.isAfterLast())
    {
      name = cursor.getString(0);
      break;
    }

    cursor.close();

    return name;
  }

  /** Enumerates all available ellipsoids */
  public ArrayList<Ellipsoid>  enumerateEllipsoids()
  {
    ArrayList<Ellipsoid> ellipsoids = new ArrayList<>();

    if(_db==null && !openDB())
      return ellipsoids;

    String strSQLQuery = "SELECT Ellipsoids.EllipsoidID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "+
        "Ellipsoids.SemiMajorAxis, Ellipsoids.Flattening "+
        "FROM Ellipsoids, LocalizedNames WHERE LocalizedNames.ObjectID = EllipsoidID ORDER BY LocalizedNames.LocalizedName";

    Cursor cursor = _db.rawQuery(strSQLQuery, null);
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      Ellipsoid ell = new Ellipsoid();

      ell.elid = new CSGUID(cursor.getString(0));
      ell.name = cursor.getString(1);
      ell.language = cursor.getString(2);
      ell.A = cursor.getDouble(3);
      ell.F = cursor.getDouble(4);

      // Adjacent duplicates are folded, keeping the first row's name; unlike addToGroups there is
      // no preferred-language swap.
      if( ellipsoids.size()==0 || !ellipsoids.get(ellipsoids.size()-1).elid.equals(ell.elid))
        ellipsoids.add(ell);

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();

    return ellipsoids;
  }

  /* Enumerates available datums for source and target CS */
  public ArrayList<Datum> enumerateDatumNames( CSVSIDs source_cs, CSVSIDs target_cs )
  {
    ArrayList<Datum> datums = new ArrayList<>();

    if(_db==null && !openDB())
      return datums;

    // Only the system ids are used; zones and vertical systems of both arguments are ignored, and
    // the queries accept only transformations between unzoned systems.
    String sSrcCS = source_cs.cs.csID;
    String sDstCS = target_cs.cs.csID;

    String strSQLQuery;
    String[] queryArgs;

    // With a target, transformations in either direction between source and target are listed;
    // without one, any with the source at either end.
    if(sDstCS.length()>0)
    {
      strSQLQuery = "SELECT T.TransformationID, L.LocalizedName, L.LanguageID, T.SourceCoordinateSystemID "+
          "FROM Transformations T, LocalizedNames L "+
          "WHERE ((T.SourceCoordinateSystemID=? AND T.TargetCoordinateSystemID=?) "+
          "OR (T.SourceCoordinateSystemID=? AND T.TargetCoordinateSystemID=?)) "+
          "AND T.SourceCoordinateSystemZN='' AND T.TargetCoordinateSystemZN='' "+
          "AND T.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' "+
          "AND T.TransformationID=L.ObjectID ORDER BY L.LocalizedName;";
      // The arguments follow the two OR branches: (source, target), then (target, source).
      queryArgs = new String[]{ String.valueOf(sSrcCS), sDstCS, sDstCS, String.valueOf(sSrcCS) };
    }
    else
    {
      strSQLQuery = "SELECT T.TransformationID, L.LocalizedName, L.LanguageID, T.SourceCoordinateSystemID "+
          "FROM Transformations T, LocalizedNames L "+
          "WHERE (T.SourceCoordinateSystemID=? OR  T.TargetCoordinateSystemID=?) "+
          "AND T.SourceCoordinateSystemZN='' AND T.TargetCoordinateSystemZN='' "+
          "AND T.TransformationModelID='MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' "+
          "AND T.TransformationID=L.ObjectID ORDER BY L.LocalizedName;";
      queryArgs = new String[]{ String.valueOf(sSrcCS), String.valueOf(sSrcCS) };
    }

    Cursor cursor = _db.rawQuery(strSQLQuery, queryArgs);
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      Datum datum = new Datum();
      datum.datumid = new CSGUID(cursor.getString(0));
      datum.name = cursor.getString(1);
      datum.language = cursor.getString(2);
      // A transformation starting at CSG_WGS_84 is marked WGS2USER and every other one USER2WGS;
      // transformationDatumStr uses this to order the ellipsoids.
      if(cursor.getString(3).equals("CSG_WGS_84"))
        datum.direction = Datum.DatumDirection.WGS2USER;
      else
        datum.direction = Datum.DatumDirection.USER2WGS;

      // Rows of one transformation with several names are folded only when adjacent, keeping the
      // first name.
      if( ( datums.size()==0 ) || !datums.get(datums.size()-1).datumid.equals( datum.datumid ) )
        datums.add(datum);

      if(!cursor.moveToNext())
        break;
    }
    cursor.close();
    return datums;
  }

  /* Fill in datum parameters for datum */
  public Datum getDatumParameters(Datum datum)
  {
    if(_db==null && !openDB())
      return datum;

    // Returns the same Datum object after filling it; when the database is unavailable it comes
    // back unchanged.
    String strSQLQuery =
        "SELECT TransformationValues.TransformationParameterID, TransformationValues.DoubleValue "+
            "FROM TransformationValues WHERE TransformationValues.TransformationModelID="+
            "'MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION' AND TransformationValues.TransformationID=?;";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(datum.datumid.toString()) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      String param = cursor.getString(0);
      double value = cursor.getDouble(1);

      // Parameters missing from the database leave the matching fields as they were, and
      // unrecognized parameter ids are ignored.
      if(param.equals("PAR_X_AXIS_TRANSLATION"))
        datum.DX = value;
      else if( param.equals("PAR_Y_AXIS_TRANSLATION"))
        datum.DY = value;
      else if (param.equals("PAR_Z_AXIS_TRANSLATION"))
        datum.DZ = value;
      else if (param.equals("PAR_X_AXIS_ROTATION"))
        datum.RX = value;
      else if (param.equals("PAR_Y_AXIS_ROTATION"))
        datum.RY = value;
      else if (param.equals("PAR_Z_AXIS_ROTATION"))
        datum.RZ = value;
      else if (param.equals("PAR_SCALE_DIFFERENCE"))
        datum.ScaleDifference = value;

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();
    return datum;
  }

  /** Enumerates all available projections */
  public ArrayList<Projection>  enumerateProjections()
  {
    ArrayList<Projection> projections = new ArrayList<>();

    if(_db==null && !openDB())
      return projections;

    // In LIKE the underscore matches any single character, so the pattern accepts model ids
    // starting with MPR followed by at least one character.
    String strSQLQuery =
        "SELECT TransformationModels.TransformationModelID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "+
            "TransformationModels.Remarks FROM TransformationModels, LocalizedNames WHERE "+
            "TransformationModels.TransformationModelID=LocalizedNames.ObjectID "+
            "AND TransformationModels.TransformationModelID LIKE \"MPR_%\";";

    Cursor cursor = _db.rawQuery(strSQLQuery, null);
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      Projection projection = new Projection();
      projection.prjid = new CSGUID(cursor.getString(0));
      projection.name = cursor.getString(1);
      projection.language = cursor.getString(2);
      projection.remarks = cursor.getString(3);

      // Adjacent rows with the same projection id are folded, keeping the first name.
      if(projections.size()==0 || !projections.get(projections.size()-1).prjid.equals(projection.prjid))
        projections.add(projection);

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();
    return projections;

  }

  /** Retrieves all parameters for projection */
  public ArrayList<ProjectionParameter> enumerateProjectionParameters( CSGUID projection )
  {
    ArrayList<ProjectionParameter>  parameters = new ArrayList<>();

    if(_db==null && !openDB())
      return parameters;

    // Parameters come in ParameterOrder; createJCSFromReceiver and transformationProjectionStr
    // pair values with these descriptors by position.
    String strSQLQuery =
        "SELECT TransformationParameters.TransformationParameterID, LocalizedNames.LocalizedName, LocalizedNames.LanguageID, "+
            "TransformationParameters.ParameterOrder, TransformationParameters.UnitType "+
            "FROM TransformationParameters, LocalizedNames "+
            "WHERE TransformationParameters.TransformationModelID=? AND TransformationParameters.TransformationParameterID=LocalizedNames.ObjectID "+
            "ORDER BY TransformationParameters.ParameterOrder";

    Cursor cursor = _db.rawQuery(strSQLQuery, new String[]{ String.valueOf(projection.toString()) });
    cursor.moveToFirst();

    while (!cursor.isAfterLast())
    {
      ProjectionParameter parameter = new ProjectionParameter();
      parameter.parameterid = new CSGUID(cursor.getString(0));
      parameter.name = cursor.getString(1);
      parameter.language = cursor.getString(2);
      // index holds the stored ParameterOrder, not the position in the returned list.
      parameter.index = cursor.getInt(3);
      parameter.type = cursor.getString(4);

      if(parameters.size()==0 || !parameters.get(parameters.size()-1).parameterid.equals(parameter.parameterid))
        parameters.add(parameter);

      if(!cursor.moveToNext())
        break;
    }

    cursor.close();
    return parameters;
  }

  /**
   * Creates new XML JCS from the receiver configuration string
   *
   * @param xmlCS  XML string containing CS configuration returned by the receiver
   * @return NULL if XML JCS could not be created
   */
  public String createJCSFromReceiver(String xmlCS)
  {
    // Returns null when any parse fails; otherwise the JCS document text from createJCSXML.
    String onboardXML = "";
    CSRepository cr = CSRepository.getInstance();
    ReadCoordinateSystemInfoListener listener = cr.getReadCoordinateSystemInfoListener();

    if( listener != null )
      onboardXML = listener.getCoordinateSystemInfo();
    ReceiverCSExtractor extractor = new ReceiverCSExtractor();
    // Only the name is taken from xmlCS; system, ellipsoid, datum and projection are parsed from
    // the listener's text, which is empty when no listener is set.
    String name = ReceiverCSExtractor.extractCSName( xmlCS );
    if( !name.endsWith("[VRS]") )
      name += " [VRS]";
    // Each parse result is checked together below, so a partial parse still yields null.
    CS cs = extractor.ParseCSFromReceiver( onboardXML );
    Ellipsoid ellipsoid = extractor.ParseEllipsoidFromReceiver( onboardXML );
    Datum datum = extractor.ParseDatumReceiver( onboardXML );
    Projection projection = new Projection();
    ArrayList<ProjectionParameterValue> projParamValues = new ArrayList<>();
    boolean success = extractor.ParseProjectionFromReceiver( onboardXML, projection, projParamValues );
    ArrayList<ProjectionParameter>  projParams = enumerateProjectionParameters( projection.prjid );
    // The parameter list from the database is the template, so the output follows database order
    // even if the receiver lists parameters differently.
    if( cs != null && datum != null && ellipsoid != null && success && projParams != null )
    {
      ArrayList<String> projParamVals = new ArrayList<>();
      // For each descriptor the first received value with the same id is used; string parameters
      // are copied, numbers are written in US locale with 11 decimals, and a parameter with no
      // value becomes "".
      for (ProjectionParameter pp : projParams )
      {
        String val = "";
        for( ProjectionParameterValue ppv : projParamValues )
        {
          if( pp.parameterid.equals( ppv.parameter.parameterid ) )
          {
            if(ppv.parameter.type.equals("string"))
              val = ppv.stringValue;
            else
            {
              val = String.format(Locale.US, "%.11f", ppv.numberValue);
            }
            break;
          }
        }
        projParamVals.add(val);
      }

      GeoidInfo geoid = null;
      // A geoid is attached only when egm2008.db3 exists in the geodata folder and a non-payable
      // geoid listed with that file name is found.
      if (new File(FileFunctions.getGeoDataFolder(), "egm2008.db3").exists())
      {
        ArrayList<GeoidInfo> geoids = enumerateGeoids(true);
        for (GeoidInfo gi : geoids)
        {
          if (gi.filename.equals("egm2008.db3"))
          {
            geoid = gi;
            break;
          }
        }
      }
      // An epoch of 0 makes createJCSXML substitute the current epoch.
      double epoch = 0;

      return createJCSXML(name, ellipsoid, datum, projection, projParams, projParamVals, epoch, geoid);
    }

    return null;
  }

  /**
   * Creates JMT VRS compatible XML JCS
   *
   * @param csName          new coordinate system name
   * @param ellipsoid       new coordinate system ellipsoid
   * @param datum           new coordinate system datum
   * @param projection      new coordinate system projection
   * @param projectionParams projection parameters descriptors
   * @param projectionParamValues  projection parameters values
   * @param epoch           target coordinate system epoch
   * @param geoid           target coordinate system geoid, optional
   * @return XML JCS string
   */
  public String createJCSXML(String csName, Ellipsoid ellipsoid, Datum datum, Projection projection, ArrayList<ProjectionParameter> projectionParams, ArrayList<String> projectionParamValues, double epoch, GeoidInfo geoid)
  {
    // The id is built from the raw name before escaping, so entity text never enters the id.
    String csid = Name2Id(csName);
    // & is escaped first so the ampersands of the entities added afterwards are not escaped again.
    csName = csName.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    // Without a geoid that names a target vertical system, both vertical attributes are written
    // empty.
    String VERTICAL_SYSTEM_ID = "";
    String VERTICAL_SYSTEM_ZN = "";
    if( geoid != null && geoid.targetcs != null && geoid.targetcs.vs != null )
      VERTICAL_SYSTEM_ID = geoid.targetcs.vs.csID;
    if( geoid != null && geoid.targetcs != null && geoid.targetcs.vs != null )
      VERTICAL_SYSTEM_ZN = geoid.targetcs.vs.zoneId;

    // A new random guid is made on each call, so two documents built from the same input differ in
    // their CoordSys guid.
    String CS_guid = "{" + UUID.randomUUID().toString() + "}";

    double t_epoch = epoch;
    // Any epoch at or below 0 is replaced by getCurrentEpoch and written with two decimals in US
    // locale.
    if( t_epoch <= 0 )
      t_epoch = CSRepository.getCurrentEpoch();

    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"+
        "<Document id=\"JCS\" version=\"1.1\">\n"+
        "<name>JMT</name>\n"+
        "<CoordinateSystems>\n"+
        "\t<CoordSys guid=\"" + CS_guid + "\">\n"+
        "\t\t<name>"+csName+"</name>\n"+
        "\t\t<type>GRID</type>\n"+
        "\t\t<datum>\n"+
        "<TRANSFORM_LIST\n"+
        "\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n"+
        "\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n"+
        "\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\n"+
        "\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\n"+
        "\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\n"+
        "\tTARGET_COORDINATE_SYSTEM_NAME=\""+csName+"\"\n" +
        "\tTARGET_COORDINATE_SYSTEM_ID=\""+csid+"\"\n"+
        "\tTARGET_COORDINATE_SYSTEM_ZN=\"\"\n"+
        "\tTARGET_VERTICAL_SYSTEM_ID=\""+VERTICAL_SYSTEM_ID+"\"\n"+
        "\tTARGET_VERTICAL_SYSTEM_ZN=\""+VERTICAL_SYSTEM_ZN+"\"\n"+
        "\tLANGUAGE_ID=\"en-US\"\n" +
        "\tEPOCH=\"" + String.format(Locale.US, "%.2f", t_epoch) + "\"\n"+
        ">\n"+
        "\t<TRANSFORM NAME=\""+csName+" to WGS 84 / Default \" selected=\"true\">\n";

    // WGS 84 axis and flattening, also used for the user side when no ellipsoid is given.
    double e_wgs84_A = 6378137;
    double e_wgs84_F = 0.00335281066474748;

    double e_user_A = e_wgs84_A;
    double e_user_F = e_wgs84_F;
    if( ellipsoid != null )
    {
      e_user_A = ellipsoid.A;
      e_user_F = ellipsoid.F;
    }
    // datum must not be null: transformationDatumStr reads its direction and parameters directly.
    String transDatum = transformationDatumStr(datum, e_wgs84_A, e_wgs84_F, e_user_A, e_user_F);
    xml += transDatum;

    String transProjection = transformationProjectionStr(projection, projectionParams, projectionParamValues, e_user_A, e_user_F);
    xml += transProjection;

    // The geoid adapter repeats the datum and projection steps inside a reverse joint adapter,
    // then adds an element named by the geoid's model id whose attributes are that geoid
    // transformation's stored values, for example <M P1="v1" forward="true"/>.
    if( geoid != null )
    {
      xml += "\t<GEOID_ADAPTER forward=\"true\">\n";
      xml += "\t\t<JOINT_ADAPTER forward=\"false\">\n";
      xml += transDatum;
      xml += transProjection;
      xml += "\t</JOINT_ADAPTER>\n";
      xml += "\t<JOINT_ADAPTER forward=\"true\">\n";
      ArrayList<Pair<String,String>> parmValues = getProjectionParamValues(geoid.csid);
      {
        String row = "<"+geoid.modelid;
        for( Pair<String,String> p : parmValues )
          row += " " + p.first + "=\"" + p.second + "\"";
        String atrs = " forward=\"true\"/>\n";
        row += atrs;
        xml += row;
      }
      xml += "\t\t</JOINT_ADAPTER>\n";
      xml += "\t</GEOID_ADAPTER>\n";
    }

    xml += "\t</TRANSFORM>\n"+
        "</TRANSFORM_LIST>\n"+
        "</datum>\n"+
        "</CoordSys>\n"+
        "</CoordinateSystems>\n"+
        "</Document>\n\n";

    return xml;
  }

  public String transformationDatumStr(Datum datum, double e_wgs84_A, double e_wgs84_F, double e_user_A, double e_user_F)
  {
    String datumTransform = "";

    Datum d = datum;
    // WGS2USER puts WGS 84 as source and the user ellipsoid as target with forward true; USER2WGS
    // swaps both ellipsoids and writes forward false, while the seven parameters are written
    // unchanged.
    boolean forward = d.direction == Datum.DatumDirection.WGS2USER;


    // Numbers come from Java string concatenation, so 6378137 appears as 6378137.0 and the text
    // does not depend on locale.
    String str = "\t\t<MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION PAR_SEMI_MAJOR_AXIS_SOURCE=\""+(forward?e_wgs84_A:e_user_A)+
        "\" PAR_SEMI_MAJOR_AXIS_TARGET=\""+(forward?e_user_A:e_wgs84_A)+
        "\" PAR_FLATTENING_SOURCE=\""+(forward?e_wgs84_F:e_user_F)+
        "\" PAR_FLATTENING_TARGET=\""+(forward?e_user_F:e_wgs84_F)+
        "\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE=\"0\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_TARGET=\"0\" "+
        "PAR_X_AXIS_TRANSLATION=\""+d.DX+"\" "+
        "PAR_X_AXIS_ROTATION=\""+d.RX+"\" "+
        "PAR_Y_AXIS_TRANSLATION=\""+d.DY+"\" "+
        "PAR_Y_AXIS_ROTATION=\""+d.RY+"\" "+
        "PAR_Z_AXIS_TRANSLATION=\""+d.DZ+"\" "+
        "PAR_Z_AXIS_ROTATION=\""+d.RZ+"\" "+
        "PAR_SCALE_DIFFERENCE=\""+d.ScaleDifference+"\" "+
        "forward=\""+(forward?"true":"false")+"\"/>\n";

    datumTransform += str;
    return datumTransform;
  }

  public String transformationProjectionStr(Projection projection, ArrayList<ProjectionParameter> projectionParams, ArrayList<String> projectionParamValues, double e_user_A,
                                            double e_user_F)
  {

    // A null projection produces an empty string, leaving the datum step alone in the transform.
    String transProjection = "";
    if( projection != null )
    {
      transProjection += "\t\t<" + projection.prjid.toString() + " ";
      ConvertAndFormat cfl = ConvertAndFormat.getInstance();
      for(int i=0; i<projectionParams.size(); i++ )
      {
        ProjectionParameter pp = projectionParams.get(i);
        String pval = "";
        // Values are paired with descriptors by position; a descriptor past the end of the value
        // list gets "".
        if( i < projectionParamValues.size() )
          pval = projectionParamValues.get(i);
        // Angle, latitude and longitude texts are parsed in degrees and written in radians, so a
        // value read as 45 degrees becomes 0.7853981633974483; other types are copied verbatim.
        if( pp.type.equals("angle") )
        {
          double angle_val = cfl.stringToAngle(pval);
          double rad_val = DEG2RAD.Deg2Rad(angle_val);
          pval = rad_val+"";
        }
        else
        if( pp.type.equals("latitude")  )
        {
          double angle_val = cfl.stringToLatitude(pval);
          double rad_val = DEG2RAD.Deg2Rad(angle_val);
          pval = rad_val+"";
        }
        else
        if( pp.type.equals("longitude")  )
        {
          double angle_val = cfl.stringToLongitude(pval);
          double rad_val = DEG2RAD.Deg2Rad(angle_val);
          pval = rad_val+"";
        }
        transProjection += pp.parameterid.toString() + "=\""+pval+"\" ";
      }

      // The user ellipsoid is written after the parameters, and the prime meridian is fixed at 0.
      transProjection += "\tPAR_SEMI_MAJOR_AXIS=\"" + e_user_A + "\" ";
      transProjection += "\tPAR_FLATTENING=\"" + e_user_F + "\" ";
      transProjection += "\tPAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"0\" ";

      transProjection += "\tforward=\"true\"/>\n";
    }
    return transProjection;

  }

  public String Name2Id( String name )
  {
    // Builds a CSP_-prefixed id one character at a time.
    String str;
    String result = "CSP_";

    // Digits, capitals and underscores are kept, lowercase ASCII letters are capitalized and every
    // other character becomes an underscore, so "Zone 5 [VRS]" becomes CSP_ZONE_5__VRS_.
    for (int i=0; i < name.length(); i++)
    {
      char ch = name.charAt(i);
      if (
          ( ch>='0' && ch<='9' ) ||
              ( ch>='A' && ch<='Z' ) ||
              ( ch=='_' ) )
      {
        result += ch;
      }
      else if( ch>='a' && ch <= 'z' )
      {
        str = ch + "";
        str = str.toUpperCase();
        result += str;
      }
      else
      {
        result += "_";
      }
    }
    return( result );
  }


  /**
   * Builds XML JCS with the transformation from WGS84 to the given coordinate system
   * for the given geoid and epoch.
   */
  public String getTransfromationJCSXML(CS cs, CSGUID cs1, double ocupation_epoch )
  {
    // Gives the caller's CS a random guid when it has none; the object is changed, so later calls
    // reuse that guid.
    if( cs.guid == null )
      cs.guid = UUID.randomUUID();

    CSID cs2 = new CSID();
    // cs1 identifies a geoid transformation; without it the vertical system stays empty.
    if( cs1 != null )
      cs2 = getVerticalSystemForGeoid(cs1);

    CS localCS = getLocalCS();
    // The local CS uses an oblique stereographic template centred at the stored origin with WGS 84
    // axis and inverse flattening, followed by a plane and vertical localization with all zero
    // values.
    if(cs.csid.equals(localCS.csid))
    {
      String localizationCS = CSTransformTemplate.ComposeObliqueStereographic(DEG2RAD.Deg2Rad(_latitude0), DEG2RAD.Deg2Rad(_longitude0),
        1, 6378137.0, 1 / 298.257223563, 0, true);
      String planeLocalizationCS = CSTransformTemplate.ComposePlaneAndVerticalLocalization(0, 0, 0, 0,
          0, 0, 0, 0, 0, true);
      String localizationScript = localizationCS + "\n" + planeLocalizationCS;

      localizationScript = generateTransformationScript( cs, cs1, localizationScript, ocupation_epoch );
      return localizationScript;
    }

    CS userCS = getUserDefinedCS();
    if(cs.csid.equals(userCS.csid))
    {
      // The user-defined grid uses a transverse Mercator template whose longitude argument is the
      // stored origin longitude, with the same WGS 84 ellipsoid and zero localization.
      String localizationCS = CSTransformTemplate.ComposeTransverseMercator(0, DEG2RAD.Deg2Rad(_longitude0),
        0, 500000,
        1, 6378137.0, 1 / 298.257223563, 0, true);
      String planeLocalizationCS = CSTransformTemplate.ComposePlaneAndVerticalLocalization(0, 0, 0, 0,
          0, 0, 0, 0, 0, true);
      String localizationScript = localizationCS + "\n" + planeLocalizationCS;

      localizationScript = generateTransformationScript( cs, cs1, localizationScript, ocupation_epoch );
      return localizationScript;
    }

    // The handle is closed before CSTransLib runs; later queries here reopen it when they need it.
    closeDB();
    if( _cstranslib == null )
      _cstranslib = new CSTransLib();

    String result = "";

    CSID cs_csid = CSID.fromString(cs.csid.guid);

    // The epoch is set on CSTransFactory before createXML, so it must come first for the result to
    // use it.
    CSTransFactory.SetTransformationEpoch(ocupation_epoch);
    result = _cstranslib.createXML(cs_csid, cs2, cs1, m_langid );

    // The library object is cleared and dropped after each call, so every call starts with a new
    // one.
    _cstranslib.clear();
    _cstranslib = null;

    // A result without <CoordinateSystems> is treated as a bare transformation list and wrapped
    // into a full document with CRLF line endings.
    if( result != null && result.indexOf("<CoordinateSystems>") == -1 )
    {
      // Wrap the transformation list into a full document description
      int xml_offset = result.indexOf("?>");
      // Everything up to and including the XML declaration's "?>" is cut so the declaration does
      // not end up inside the datum element.
      if (xml_offset != -1)
      {
        xml_offset += 2;
        result = result.substring(xml_offset);
      }

      String filledResult = "<Document id=\"JCS\" version=\"1.1\">\r\n";
      filledResult += "\t<name>JMT</name>\r\n";
      filledResult += "\t<CoordinateSystems>\r\n";

      // The guid written here is the one assigned above, so the same CS keeps the same guid across
      // calls.
      filledResult += "\t\t<CoordSys guid=\"{" + cs.guid.toString() +"}\">\r\n";

      filledResult += "\t\t\t<name>" + cs.name + "</name>\r\n";
      filledResult += "\t\t\t<type>" + CS.typeToString(cs.type) + "</type>\r\n";

      filledResult += "\t\t\t<datum>\r\n";

      filledResult += result;

      filledResult += "\t\t\t</datum>\r\n";
      filledResult += "\t\t</CoordSys>\r\n";
      filledResult += "\t</CoordinateSystems>\r\n";
      filledResult += "</Document>\r\n";

      result = filledResult;
    }

    return result;
  }

  /**
   *  Removes all TRANSFORM tags that do not have selected=="true" attribute
   * @param newJCSXML
   * @return
   */
  static public String extractSelectedOnlyXML(String newJCSXML)
  {
    // The tail from </TRANSFORM_LIST> onward is kept; when that tag is missing the tail is empty
    // and checkJCSXML appends the closing tags.
    String tags0 = "";
    {
      int end_tag_transfrom_list = newJCSXML.indexOf("</TRANSFORM_LIST>");
      tags0 = (end_tag_transfrom_list!=-1)?newJCSXML.substring(end_tag_transfrom_list):"";
    }

    // Only the first selected="true" in the text counts; when there is none or no TRANSFORM
    // element, the text goes to checkJCSXML unchanged.
    int begin_tag_transfrom = newJCSXML.indexOf("<TRANSFORM ");
    int selected_xml_offset = newJCSXML.indexOf("selected=\"true\"");

    if( begin_tag_transfrom!=-1 && selected_xml_offset!=-1 )
    {
      // part before the first TRANSFORM tag
      String tags1 = newJCSXML.substring(0,begin_tag_transfrom);
      // find previous "<TRANSFRORM" tag location
      int begin_tag_transform = newJCSXML.substring(0, selected_xml_offset).lastIndexOf("<TRANSFORM ");
      // The result is the text before the first TRANSFORM, the selected TRANSFORM element, and the
      // saved tail.
      if( begin_tag_transform!=-1 )
      {
        // find the end of tag TRANSFORM
        int end_tag_transfrom = newJCSXML.indexOf("</TRANSFORM>", selected_xml_offset);
        if( end_tag_transfrom!=-1)
        {
          // 12 is the length of "</TRANSFORM>", so the closing tag is included in the kept
          // element.
          end_tag_transfrom += 12;
          String tags2 = newJCSXML.substring(begin_tag_transform,end_tag_transfrom) + "\r\n";
          newJCSXML = tags1 + tags2 + tags0;
        }
      }
    }

    // check some tags
    newJCSXML = checkJCSXML( newJCSXML );

    return newJCSXML;
  }

  static public String checkXML(String newJCSXML, String open, String close)
  {
    // The closing tag is appended at the end, after a CRLF if needed, when the opening text occurs
    // and the closing text occurs nowhere; counts and order are not checked.
    if (newJCSXML.indexOf(open) != -1 && newJCSXML.indexOf(close) == -1)
    {
      if( !newJCSXML.endsWith("\r\n") )
        newJCSXML += "\r\n";
      newJCSXML += close;
    }

    return newJCSXML;
  }

  static public String checkJCSXML(String newJCSXML)
  {
    // Tags are checked inner to outer so that appended closing tags nest correctly.
    newJCSXML = checkXML(newJCSXML, "<TRANSFORM_LIST ", "</TRANSFORM_LIST>");
    newJCSXML = checkXML(newJCSXML, "<datum>", "</datum>");
    newJCSXML = checkXML(newJCSXML, "<CoordSys ", "</CoordSys>");
    newJCSXML = checkXML(newJCSXML, "<CoordinateSystems>", "</CoordinateSystems>");
    newJCSXML = checkXML(newJCSXML, "<Document ", "</Document>");
    return newJCSXML;
  }

  /** Wraps a transformation script into an XML JCS document for the given CS and geoid */
  public String generateTransformationScript(CS cs, CSGUID csid, String localization_script, double ocupation_epoch)
  {
    // The CS id and zone come from the CS's own guid; geoid id and zone come from csid, or stay
    // empty when it is null.
    CSID system_id = CSID.fromString(cs.csid.toString());
    // geoid entry parameters : vertical_system_id + vertical_system_zn
    CSID geoid = new CSID();
    if( csid != null )
      geoid = CSID.fromString(csid.toString());

    double epoch = ocupation_epoch;
    // Only exactly 0 is replaced by the current epoch; a negative epoch is written as given.
    if( epoch == 0 )
      epoch = CSRepository.getCurrentEpoch();

    // The EPOCH text is concatenated in before formatting; positions 1 to 10 are filled by
    // String.format, with the CS name used for 2, 4 and 9 and the localization script inserted as
    // 10.
    String script = 
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<Document id=\"JCS\" version=\"1.1\">\n" +
        "\t<name>JMT</name>\n" +
        "\t<CoordinateSystems>\n" +
        "\t\t<CoordSys guid=\"{%1$s}\">\n" +
        "\t\t\t<name>%2$s</name>\n" +
        "\t\t\t<type>%3$s</type>\n" +
        "\t\t\t<datum>\n" +
        "<TRANSFORM_LIST\n" +
        "\tSOURCE_COORDINATE_SYSTEM_NAME=\"WGS84(ITRF2008)\"\n" +
        "\tSOURCE_COORDINATE_SYSTEM_ID=\"CSG_WGS_84\"\n" +
        "\tSOURCE_COORDINATE_SYSTEM_ZN=\"\"\n" +
        "\tSOURCE_VERTICAL_SYSTEM_ID=\"\"\n" +
        "\tSOURCE_VERTICAL_SYSTEM_ZN=\"\"\n" +
        "\tTARGET_COORDINATE_SYSTEM_NAME=\"%4$s\"\n" +
        "\tTARGET_COORDINATE_SYSTEM_ID=\"%5$s\"\n" +
        "\tTARGET_COORDINATE_SYSTEM_ZN=\"%6$s\"\n" +
        "\tTARGET_VERTICAL_SYSTEM_ID=\"%7$s\"\n" +
        "\tTARGET_VERTICAL_SYSTEM_ZN=\"%8$s\"\n" +
        "\tSOUTH_BOUND_LAT=\"-1.39626340159546\"\n" +
        "\tNORTH_BOUND_LAT=\"1.46607657167524\"\n" +
        "\tWEST_BOUND_LON=\"-3.14159265358979\"\n" +
        "\tEAST_BOUND_LON=\"3.14159265358979\"\n" +
        "\tLANGUAGE_ID=\"en-US\"\n" +
        "   EPOCH=\"" + String.format(Locale.US, "%.2f", epoch) + "\"\n" +
        "><TRANSFORM NAME=\"WGS84(ITRF2008)-to-%9$s\"\n" +
        "\tSOUTH_BOUND_LAT=\"-1.39626340159546\"\n" +
        "\tNORTH_BOUND_LAT=\"1.46607657167524\"\n" +
        "\tWEST_BOUND_LON=\"-3.14159265358979\"\n" +
        "\tEAST_BOUND_LON=\"3.14159265358979\"\n" +
        "\tselected=\"true\">\n" +
        "    %10$s\n" +
        "\t\t\t</TRANSFORM>\n" + "\t\t\t</TRANSFORM_LIST>\n" +
        "\t\t\t</datum>\n" + "\t\t</CoordSys>\n" + "\t</CoordinateSystems>\n" +
        "</Document>\n";

    // A CS without a guid gets empty braces in the guid attribute.
    String csguid = cs.guid != null ? cs.guid.toString() : "";
    String transformation = String.format(script, csguid, cs.name, CS.typeToString(cs.type), cs.name,
      system_id.csID, system_id.zoneId, geoid.csID, geoid.zoneId, cs.name, localization_script);

    return transformation;
  }

  /**
   * Retrieves transformations from XML JCS text
   * @param jcsxml   XML JCS text
   * @return list of found transformations
   */
  public ArrayList<CSTransformationInfo> getTransformationsFromJCSXML(String jcsxml)
  {
    // Delegates to JCSParser without using the database.
    JCSParser parser = new JCSParser();
    ArrayList<CSTransformationInfo> systems = parser.parseTransfromationNames(jcsxml);
    return systems;
  }

  /** Selects specific transformation in XML JCS. Only transformation selected with this command will be
   * used for coordinates conversion.
   * @param jcsxml   XML JCS text
   * @param transformation_name  Transformation name to be selected for this CS
   * @return XML JCS text containing selected transformation or original XML JCS if transformation is not found
   */
  public String selectTransformationInJCSXML(String jcsxml, String transformation_name)
  {
    // search for TRANSFORM NAME="transformation_name"... if not found, keep old selection.
    String selected_name = transformation_name.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    // Every selection is cleared first, so at most one transform ends up selected when the name is
    // found.
    String tmp = jcsxml.replace("selected=\"true\"","selected=\"false\"");
    {
      // The name is matched including its closing quote. The first TRANSFORM whose NAME text
      // equals selected_name is the one chosen.
      int name_offset = tmp.indexOf("<TRANSFORM NAME=\""+selected_name+"\"");
      if (name_offset != -1 )
      {
        // Takes the first selected= attribute after the matching TRANSFORM tag.
        int selected_xml_offset = tmp.indexOf("selected=", name_offset);
        if (selected_xml_offset != -1 )
        {
          // The offset skips the 9 characters of selected= and the 7 characters of the "false"
          // value written above; when the name is not found the original text, with its old
          // selection, is returned.
          selected_xml_offset += 9;
          jcsxml = tmp.substring(0, selected_xml_offset) + "\"true\"" + tmp.substring(selected_xml_offset + 7);
        }
      }
    }

    return jcsxml;
  }

  /**
   * Saves a file with the jcsxml
   * @param name file name without the path and extension
   * @param jcsxml XML JCS text
   * @return true if the file has been created or updated
   */
  public boolean saveCSFile(String name, String jcsxml)
  {
    // Any existing file of that name is deleted first, and the result reports whether the new text
    // was written.
    File dir = FileFunctions.getCSFavoritesFolder();
    File file = new File(dir,name+".jcs");
    if(file.exists())
      file.delete();
    return TextFile.saveTextFile(file,jcsxml);
  }

  /**
   * Removes a cs file
   * @param name file name without path and extension
   * @return true if the file has been removed
   */
  public boolean removeCSFile(String name)
  {
    // Returns false when the file does not exist, otherwise whether deletion succeeded.
    File dir = FileFunctions.getCSFavoritesFolder();
    File file = new File(dir,name+".jcs");
    if(file.exists())
      return file.delete();

    return false;
  }

  /** Opens the geo-data-base */
  public boolean openDB()
  {
    // Returns false when the database file cannot be located or does not exist, leaving _db
    // unchanged.
    File file = FileFunctions.getGeoDataDataBaseFile();
    if(file==null)
      return false;

    if(!file.exists())
      return false;
    try 
      {
        // The file is opened read-only; any runtime failure while opening is caught and reported
        // as false with _db set to null.
        _db = SQLiteDatabase.openDatabase(file.getAbsolutePath(),null, SQLiteDatabase.OPEN_READONLY);
      }
    catch(SQLiteCantOpenDatabaseException e)
     {
       e.printStackTrace();
       _db = null;
       return false;
     }      
    catch(RuntimeException e)
     {
     e.printStackTrace();
     _db = null;
     return false;
     }
    // Callers call this only when _db is null, so no earlier handle is replaced.
    return _db != null;
  }

  /** Closes the geo-data-base */
  public boolean closeDB()
  {
    // Can be called any number of times and always returns true; after it, queries reopen the
    // database when they need it.
    if(_db==null)
      return true;

    _db.close();
    _db = null;

    return true;
  }
}
