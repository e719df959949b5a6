/*
 * Converts feature codes to and from comma-separated text lines, one code per line. Each line
 * holds an optional number, the name and an optional comment, then one field per feature with its
 * name, domain type, bracketed domain and default value. Export writes each code through
 * writeFeature and reports progress to the listener. Import first runs countNumberOfLines, which
 * scans the whole file and sets _isFirst100Number and _maxItems, then parses every line with
 * parseCode and appends codes whose name is not already in the list. Because parseCode reads
 * _isFirst100Number, that scan must have run on the same file first.
 */
package com.eldenia.storage.codes;

import android.annotation.TargetApi;
import android.os.Build;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CodeTextImporterExporter {

	/**
	 * Set from the constructor; when true, writeFeature puts the code number before the name.
	 * Import ignores it and decides by _isFirst100Number instead.
	 */
	public boolean _isUseN = true;
	/**
	 * When false, writeFeature leaves the comment slot empty but still writes the comma after the
	 * name, so the field layout stays the same.
	 */
	public boolean _isUseDescription = true;
	/**
	 * Filled by countNumberOfLines with the number of lines in the field-count bucket that holds
	 * strictly more lines than every other bucket. On a tie it takes the bucket for four or more
	 * fields; for example, 10 two-field lines and 3 one-field lines give 10.
	 */
	public int _maxItems = 0;
	/**
	 * True after countNumberOfLines only if the first field of every scanned line parsed as an
	 * integer; parseCode then treats that field as the code number.
	 */
	public boolean _isFirst100Number = false;

	/*
	 * Constructor
	 */
	public CodeTextImporterExporter(boolean isMustContainN, boolean isContainDescription) {
		_isUseN = isMustContainN;
		_isUseDescription = isContainDescription;
	}

	/*
	 * Exports list of codes into specified file
	 */
	public boolean doExport(ArrayList<FeatureCode> codes, File exportFile,
								CodeImportExportListener listener) {
		if (codes == null)
			return false;
		FileWriter fw = null;
		double lastNum = 0;
		try {
			fw = new FileWriter(exportFile);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		int i = 0;
		// Each code is written before the cancel check, so a cancel still leaves the current code
		// in the file, and the method returns true with the codes written so far.
		while(i < codes.size()) {
			if (!writeFeature(codes.get(i), fw)) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
			if (listener != null && listener.isCanceled())
				break;
			else {
				// Percent uses the index before it is incremented, so the last code reports under
				// 100. An update goes out only after a rise of more than one point: with 200 codes
				// each step adds 0.5, so updates are sent at i = 3, 6, 9 and so on.
				double num = 100 * (double)i / (codes.size());
				if (num - lastNum > 1) {
					if (listener != null)
						listener.updatePercent(num);
					lastNum = num;
				}
			}
			i++;
		}
		try {
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * Writes single FeatureCode into specified writer
	 */
	public boolean writeFeature(FeatureCode code, OutputStreamWriter fw) {
		// Writes one code as a single line: [number,]name,[comment], then
		// ",name(type[domain]default)" for each feature, where type is the text from
		// FeatureDomain.domainType2String.
		try {
			if (_isUseN) {
				fw.write(""+code.number);
				fw.write(",");
			}

			String name = code.name;
			if (name == null) name = "";
			fw.write(name);

			fw.write(",");

			if (_isUseDescription) {
				String comment = code.comment;
				if (comment == null) comment = "";
				fw.write(comment);
			}

			if (code.features != null && code.features.size() > 0) {
				for (Feature feature : code.features) {
					fw.write(","); // Add feature
					fw.write(feature.name);
					fw.write("("); // Add feature type
					fw.write(FeatureDomain.domainType2String(feature.type.type));
					fw.write("["); // Add feature domain
					switch (feature.type.type) {
						case DOMAIN_INTEGER:
							// Integer bounds are rounded to whole numbers in the default locale,
							// so 2.6 is written as 3.
							fw.write(String.format("%.0f", feature.type.minValue));
							fw.write(";");
							fw.write(String.format("%.0f", feature.type.maxValue));
							break;
						case DOMAIN_NUMBER:
							// Locale.US keeps a dot as the decimal separator so that
							// Double.parseDouble in parseCode can read it back; %f writes six
							// decimals, so 1.5 becomes 1.500000.
							fw.write(String.format(Locale.US, "%f", feature.type.minValue));
							fw.write(";");
							fw.write(String.format(Locale.US, "%f", feature.type.maxValue));
							break;
						case DOMAIN_STRING:
							fw.write(String.valueOf(feature.type.length));
							break;
						case DOMAIN_ENUM:
							// Enum values are joined with ';', so values A and B give "A;B";
							// parseCode splits them on the same character.
							String strings = "";
							Iterator<String> iterator = feature.type.values.iterator();
							while (iterator.hasNext()) {
								String str = iterator.next();
								if (strings.length() > 0) strings += ";";
								strings += str;
							}
							fw.write(strings);
							break;
						default:
							break;
					}
					fw.write("]"); // Complete feature domain
					// The default value sits between ']' and ')', which is where parseCode looks
					// for it.
					fw.write(feature.type.defValue); // Add feature default value
					fw.write(")"); // Complete feature type

				}
			}
			fw.write("\n");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * Returns number of lines in the specified file
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int countNumberOfLines(File importFile, CodeImportExportListener listener) {
		// Besides counting lines, this sets _isFirst100Number and _maxItems, and doImport relies
		// on both before parsing.
		_isFirst100Number = true;
		int lineCount = 0;
		int[] fields = new int[4]; // lines with 1, 2, 3 and more fields
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(importFile));
			String line = null;
			int fieldIdx;
			while ((line = reader.readLine()) != null) {
				// String.split drops trailing empty strings, so a line of only commas yields zero
				// values and is left out of the buckets. An empty line yields one empty value,
				// which fails the integer test.
				String[] values = line.split("\\,"); // split all commas
				if (values.length > 0) {
					if (_isFirst100Number) try {
						Integer.parseInt(values[0].trim());
					} catch (NumberFormatException e) {
						_isFirst100Number = false;
					}
					// Maps 1, 2 and 3 fields to buckets 0, 1 and 2, and anything longer to bucket
					// 3.
					fieldIdx = values.length > 3 ? 3 : values.length - 1;
					fields[fieldIdx]++;
				}

				// Checked before the current line is counted, so a cancel returns the count of
				// lines already finished.
				if (listener != null && listener.isCanceled()) {
					break;
				}

				lineCount++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (reader != null) try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Picks the bucket that strictly beats all others; any tie, such as 5 one-field lines and
		// 5 two-field lines, falls through to fields[3].
		if (fields[0] > fields[1] && fields[0] > fields[2] && fields[0] > fields[3])
			_maxItems = fields[0];
		else if (fields[1] > fields[0] && fields[1] > fields[2] && fields[1] > fields[3])
			_maxItems = fields[1];
		else if (fields[2] > fields[0] && fields[2] > fields[1] && fields[2] > fields[3])
			_maxItems = fields[2];
		else
			_maxItems = fields[3];

		return lineCount;
	}

	/*
	 * Imports specified file into list of codes
	 */
	public boolean doImport(File importFile, ArrayList<FeatureCode> existedFileCodes,
								CodeImportExportListener listener) {

		if (existedFileCodes == null)
			return false;

		// Must run before parsing because it sets _isFirst100Number, which decides how parseCode
		// reads the first field.
		int count = countNumberOfLines(importFile, listener);
		if (listener != null && listener.isCanceled())
			return false;

		if (count == 0)
			return false;

		boolean result = true;
		BufferedReader in = null;
		try {
			// fails early if the file cannot be opened
			new FileReader(importFile).close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		double lastNum = 0.0;
		int i = 0;
		String line = null;
		try {
			in = new BufferedReader(new FileReader(importFile));
			while ((line = in.readLine()) != null) {
				FeatureCode newCode = parseCode(line);
				// An unparsable line, such as an empty one, or a name already in the list sets
				// result to false, but reading continues. The list may therefore gain codes even
				// when false is returned.
				if (newCode != null && !isCodeExist(existedFileCodes, newCode)) {
					existedFileCodes.add(newCode);
				} else {
					result = false;
				}

				i++;

				if (listener != null && listener.isCanceled())
					break;

				// Progress is measured against the line count from the first pass; i is
				// incremented first, so the last line reaches 100.
				double num = 100 * (double)i / (count);
				if ((num - lastNum) > 1.0) {
					if (listener != null)
						listener.updatePercent(num);
					lastNum = num;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		if (in != null) try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * Extracts FeatureCode from string
	 */
	public FeatureCode parseCode(String line) {
		if (line == null || line.length() == 0)
			return null;

		FeatureCode newCode = null;
		// Splits on every comma, so a comma inside a name, comment or enum value breaks the line
		// into extra fields.
		String[] fields = line.split("\\,"); // split all commas
		JobDB localDB = JobDB.getInstance();
		if (fields.length > 0) {

			int indx = 0;
			String cName = null;
			String cComment = "";
			int cNumber = 0;
			if (_isFirst100Number) {
				try {
					// The index moves past the number field even when parsing fails, so the next
					// field is still read as the name.
					cNumber = Integer.parseInt(fields[indx++].trim());
				} catch (NumberFormatException e) {
					cNumber = localDB.generateNextCodeNumberForAdd(0);
				}
				// A line holding only a number gets that number as its name.
				cName = fields.length > indx ? fields[indx++].trim() : cNumber + "";
				cComment = fields.length > indx ? fields[indx++].trim() : "";
			} else {
				cName = fields[indx++].trim();
				cComment = fields.length > indx ? fields[indx++].trim() : "";
			}
			// A comment slot containing all four of ( ) [ ] is taken to be a feature: indx steps
			// back so the loop below parses it, and the code gets an empty comment.
			if (cComment.indexOf("(") != -1 &&
					cComment.indexOf(")") != -1 &&
					cComment.indexOf("[") != -1 &&
					cComment.indexOf("]") != -1) {
				// Comment slot holds a feature, parse it as one
				indx--;
				cComment = "";
			}
			ArrayList<Feature> lFeatures = null;
			while(indx < fields.length) {
				String featureStr = fields[indx++];

				int indx_leftP = featureStr.indexOf("(");
				int indx_leftB = featureStr.indexOf("[");
				int indx_rightB = featureStr.indexOf("]");

				// Fields lacking '(' or '[', or with '[' before '(', are skipped and produce no
				// feature.
				if (indx_leftP == -1 || indx_leftB == -1 || indx_leftB < indx_leftP)
					continue;

				int indx_rightP = featureStr.indexOf(")");

				// Parse feature values
				String name = featureStr.substring(0, indx_leftP);
				FeatureDomain.DomainType fType = FeatureDomain.string2DomainType(
						featureStr.substring(indx_leftP + 1, indx_leftB));
				// Parse feature domain values
				double minValue = 0, maxValue = 0;
				String newRange = "";
				int length = 0;
				ArrayList<String> values = null;
				// default value follows the domain
				String defValue = "";
				// defValue is read only when ')' comes after ']'; otherwise it stays empty.
				if (indx_rightB != -1 && indx_rightP > indx_rightB) {
					defValue = featureStr.substring(indx_rightB + 1, indx_rightP);
				}
				// parse domain values if exist
				if (fType != null && indx_leftB != -1 && indx_rightB != -1 && indx_rightB > indx_leftB) {
					// The domain is parsed only for a non-null type with ']' after '['. Otherwise
					// min, max and length stay 0 and values stays null.
					newRange = featureStr.substring(indx_leftB + 1, indx_rightB);
					switch (fType) {
						case DOMAIN_INTEGER:
							int splitIndex = newRange.indexOf(";");
							if (splitIndex != -1) {
								String minStr = newRange.substring(0, splitIndex);
								String maxStr = newRange.substring(splitIndex + 1);
								try {
									// A missing ';' or an unparsable half leaves that bound at 0,
									// so "[;10]" gives min 0 and max 10.
									minValue = Integer.parseInt(minStr.trim());
								} catch (NumberFormatException e) {}
								try {
									maxValue = Integer.parseInt(maxStr.trim());
								} catch (NumberFormatException e) {}
							}
							break;
						case DOMAIN_NUMBER:
							splitIndex = newRange.indexOf(";");
							if (splitIndex != -1) {
								String minStr = newRange.substring(0, splitIndex);
								String maxStr = newRange.substring(splitIndex + 1);
								try {
									minValue = Double.parseDouble(minStr.trim());
								} catch (NumberFormatException e) {}
								try {
									maxValue = Double.parseDouble(maxStr.trim());
								} catch (NumberFormatException e) {}
							}
							break;
						case DOMAIN_STRING:
							try {
								length = Integer.parseInt(newRange.trim());
							} catch (NumberFormatException e) {}
							break;
						case DOMAIN_ENUM:
							values = new ArrayList<String>();
							// split drops trailing empty items, so "[A;B;]" gives A and B.
							String[] items = newRange.split("\\;");
							for (String item : items)
								values.add(item);
							break;
						default:
							break;
					}
				}

				// Create new Feature
				Feature newFeature = new Feature();
				{
					newFeature.name = name;
					newFeature.type = new FeatureDomain();
					newFeature.type.type = fType;
					newFeature.type.defValue = defValue;

					newFeature.type.length = length;
					newFeature.type.minValue = minValue;
					newFeature.type.maxValue = maxValue;
					newFeature.type.values = values;
				}

				if (lFeatures == null)
					lFeatures = new ArrayList<Feature>();
				lFeatures.add(newFeature);
			}

			newCode = new FeatureCode(cName);
			// A number of 0, whether written in the file or left at its default, is replaced with
			// one generated by JobDB.
			newCode.number = (cNumber != 0) ? cNumber :
					localDB.generateNextCodeNumberForAdd(0);
			newCode.comment = cComment;
			newCode.features = lFeatures;
		}

		return newCode;
	}

	/*
	 * NOTE: two codes are equal if they have same 'name' values
	 */
	public boolean isCodeExist(ArrayList<FeatureCode> codes, FeatureCode item) {

		// Names are compared with equals, so the match is case-sensitive, and the first match ends
		// the scan.
		for (FeatureCode cItem : codes) {
			if (cItem.name.equals(item.name))
				return true;
		}
		return false;

	}

}
