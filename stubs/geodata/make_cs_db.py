#!/usr/bin/env python3
# Makes the plainest working CS database (CoordinateSystemDB.db3) for the transformation engine
# stand-in: WGS 84, WGS 84 / UTM zones 32N-34N, ED50 (with a datum shift) / UTM 33N, one geoid.
# Run once: python3 make_cs_db.py  (writes CoordinateSystemDB.db3 beside this file).
import math, os, sqlite3

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'CoordinateSystemDB.db3')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript('''
CREATE TABLE LocalizedNames(ObjectID TEXT, LocalizedName TEXT, LanguageID TEXT);
CREATE TABLE CoordinateSystemGroups(GroupID TEXT, ParentGroup TEXT);
CREATE TABLE GeographicAreas(AreaID TEXT, WestBoundLon REAL, SouthBoundLat REAL, EastBoundLon REAL, NorthBoundLat REAL);
CREATE TABLE Ellipsoids(EllipsoidID TEXT, SemiMajorAxis REAL, Flattening REAL);
CREATE TABLE PrimeMeridians(PrimeMeridianID TEXT, GreenwichLongitude REAL);
CREATE TABLE CoordinateSystems(CoordinateSystemID TEXT, CoordinateSystemZN TEXT, GroupID TEXT, CoordinateSystemType TEXT,
  AreaID TEXT, BaseSystemID TEXT, BaseSystemZN TEXT, ProjectionID TEXT, EllipsoidID TEXT, PrimeMeridianID TEXT);
CREATE TABLE TransformationModels(TransformationModelID TEXT, Remarks TEXT);
CREATE TABLE TransformationParameters(TransformationModelID TEXT, TransformationParameterID TEXT, ParameterOrder INTEGER, UnitType TEXT);
CREATE TABLE Transformations(TransformationID TEXT, TransformationModelID TEXT,
  SourceCoordinateSystemID TEXT, SourceCoordinateSystemZN TEXT, SourceVerticalSystemID TEXT, SourceVerticalSystemZN TEXT,
  TargetCoordinateSystemID TEXT, TargetCoordinateSystemZN TEXT, TargetVerticalSystemID TEXT, TargetVerticalSystemZN TEXT);
CREATE TABLE TransformationValues(TransformationID TEXT, TransformationModelID TEXT, TransformationParameterID TEXT,
  DoubleValue REAL, StringValue TEXT);
''')
rad = math.radians
def name(oid, text):
    db.execute('INSERT INTO LocalizedNames VALUES(?,?,?)', (oid, text, 'en-US'))

db.execute('INSERT INTO GeographicAreas VALUES(?,?,?,?,?)', ('ARE_WORLD', -math.pi, -math.pi / 2, math.pi, math.pi / 2))
db.execute('INSERT INTO GeographicAreas VALUES(?,?,?,?,?)', ('ARE_EUROPE', rad(-10), rad(34), rad(40), rad(72)))
for oid, a, f, text in [('ELL_WGS_84', 6378137.0, 1 / 298.257223563, 'WGS 84'),
                        ('ELL_INTERNATIONAL_1924', 6378388.0, 1 / 297.0, 'International 1924')]:
    db.execute('INSERT INTO Ellipsoids VALUES(?,?,?)', (oid, a, f)); name(oid, text)
db.execute('INSERT INTO PrimeMeridians VALUES(?,?)', ('PMR_GREENWICH', 0.0)); name('PMR_GREENWICH', 'Greenwich')

for gid, parent, text in [('GRP_WORLD_UTM', 'GRP_WORLD', 'UTM WGS 84'), ('GRP_EUROPE', 'GRP_CONTINENTS', 'Europe')]:
    db.execute('INSERT INTO CoordinateSystemGroups VALUES(?,?)', (gid, parent)); name(gid, text)

tm = 'MPR_TRANSVERSE_MERCATOR'
db.execute('INSERT INTO TransformationModels VALUES(?,?)', (tm, 'Transverse Mercator')); name(tm, 'Transverse Mercator')
for i, (pid, unit, text) in enumerate([('PAR_LATITUDE_OF_NATURAL_ORIGIN', 'angle', 'Latitude of natural origin'),
                                       ('PAR_LONGITUDE_OF_NATURAL_ORIGIN', 'angle', 'Longitude of natural origin'),
                                       ('PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN', 'real', 'Scale factor at natural origin'),
                                       ('PAR_FALSE_EASTING', 'length', 'False easting'),
                                       ('PAR_FALSE_NORTHING', 'length', 'False northing')]):
    db.execute('INSERT INTO TransformationParameters VALUES(?,?,?,?)', (tm, pid, i, unit)); name(pid, text)
hm = 'MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION'
db.execute('INSERT INTO TransformationModels VALUES(?,?)', (hm, 'Position vector 7-parameter transformation'))
for i, pid in enumerate(['PAR_X_AXIS_TRANSLATION', 'PAR_Y_AXIS_TRANSLATION', 'PAR_Z_AXIS_TRANSLATION',
                         'PAR_X_AXIS_ROTATION', 'PAR_Y_AXIS_ROTATION', 'PAR_Z_AXIS_ROTATION', 'PAR_SCALE_DIFFERENCE']):
    db.execute('INSERT INTO TransformationParameters VALUES(?,?,?,?)', (hm, pid, i, 'length' if 'TRANSLATION' in pid else 'angle' if 'ROTATION' in pid else 'scale'))

def cs(csid, zn, group, typ, area, base, prj, ell):
    db.execute('INSERT INTO CoordinateSystems VALUES(?,?,?,?,?,?,?,?,?,?)', (csid, zn, group, typ, area, base, '', prj, ell, 'PMR_GREENWICH'))

cs('CSG_WGS_84', '', 'GRP_WORLD', 'GEODETIC', 'ARE_WORLD', 'CSG_WGS_84', '', 'ELL_WGS_84'); name('CSG_WGS_84', 'WGS 84')
cs('CSG_ED50', '', 'GRP_EUROPE', 'GEODETIC', 'ARE_EUROPE', 'CSG_ED50', '', 'ELL_INTERNATIONAL_1924'); name('CSG_ED50', 'ED50')
name('CSP_UTM_WGS_84', 'UTM WGS 84'); name('CSP_ED50_UTM', 'ED50 UTM')
for zone in (32, 33, 34):
    zn = 'ZN_UTM_%dN' % zone; prj = 'PRJ_UTM_%dN' % zone
    name(zn, 'Zone %dN' % zone)
    for pid, v in [('PAR_LATITUDE_OF_NATURAL_ORIGIN', 0.0), ('PAR_LONGITUDE_OF_NATURAL_ORIGIN', rad(zone * 6 - 183)),
                   ('PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN', 0.9996), ('PAR_FALSE_EASTING', 500000.0), ('PAR_FALSE_NORTHING', 0.0)]:
        db.execute('INSERT INTO TransformationValues VALUES(?,?,?,?,?)', (prj, tm, pid, v, ''))
    cs('CSP_UTM_WGS_84', zn, 'GRP_WORLD_UTM', 'GRID', 'ARE_WORLD', 'CSG_WGS_84', prj, 'ELL_WGS_84')
cs('CSP_ED50_UTM', 'ZN_UTM_33N', 'GRP_EUROPE', 'GRID', 'ARE_EUROPE', 'CSG_ED50', 'PRJ_UTM_33N', 'ELL_INTERNATIONAL_1924')

# WGS 84 -> ED50 (position vector, rotations in radians, scale in ppm)
db.execute('INSERT INTO Transformations VALUES(?,?,?,?,?,?,?,?,?,?)', ('TRF_ED50_EUROPE', hm, 'CSG_WGS_84', '', '', '', 'CSG_ED50', '', '', ''))
name('TRF_ED50_EUROPE', 'ED50 to WGS 84 (Europe)')
for pid, v in [('PAR_X_AXIS_TRANSLATION', 87.0), ('PAR_Y_AXIS_TRANSLATION', 98.0), ('PAR_Z_AXIS_TRANSLATION', 121.0),
               ('PAR_X_AXIS_ROTATION', 0.0), ('PAR_Y_AXIS_ROTATION', 0.0), ('PAR_Z_AXIS_ROTATION', 0.0), ('PAR_SCALE_DIFFERENCE', 0.0)]:
    db.execute('INSERT INTO TransformationValues VALUES(?,?,?,?,?)', ('TRF_ED50_EUROPE', hm, pid, v, ''))

# one geoid model (its grid file comes from the geodata server)
db.execute('INSERT INTO Transformations VALUES(?,?,?,?,?,?,?,?,?,?)', ('TRF_EGM96', 'MDL_GEOID_GRID', 'CSG_WGS_84', '', '', '', 'CSG_WGS_84', '', 'VSG_EGM96', ''))
db.execute('INSERT INTO TransformationValues VALUES(?,?,?,?,?)', ('TRF_EGM96', 'MDL_GEOID_GRID', 'PAR_GEOID_MODEL_FILE', 0.0, 'egm96.db3'))
db.execute('INSERT INTO TransformationParameters VALUES(?,?,?,?)', ('MDL_GEOID_GRID', 'PAR_GEOID_MODEL_FILE', 0, 'string'))
name('TRF_EGM96', 'EGM96'); name('PAR_GEOID_MODEL_FILE', 'Geoid model file')
db.commit()
db.execute('VACUUM')
db.close()
