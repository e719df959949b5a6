package com.eldenia.opusprocess;

import android.util.Base64;

import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectConfigDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectDetailsDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectDtoState;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectPleAllocatedDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeRequestDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.jvd.soa.dpos.Project;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectItem;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectOptions;
import com.eldenia.app.generated.jvd.soa.dpos.solution.AntennaHeightType;
import com.eldenia.app.generated.jvd.soa.receiver.ReceiverInfo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.MultipartUtility;
import com.eldenia.utils.internationalization.Internationalization;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the DPOS web API. A receiver is attached by a handshake (its key from the web portal gives
 * a Hawk credential id and secret, kept in <DPOS devices folder>/<receiver id>.ini); requests of an
 * attached receiver are signed with Hawk, others go anonymous. A file is processed in steps: ticket,
 * upload, create project, query until it is ready, save the report next to the file, delete the project
 * when asked. Hosts come from the settings (DPOSServer, mapped through ServerSettings).
 */
public class DPOS {

    public static final String MAIN_SERVER = "https://app.example";
    public static final String DEBUG_SERVER = "https://dpos-dev.example";

    /** Time between two queries of a running project. */
    public static long QUERY_PERIOD_MS = 2000;

    public String _receiverId;
    public String _hawkId;
    public String _hawkSecret;
    public OpusProcessListener _listener;
    public Internationalization _trans;
    public int _lastResponseCode = -1;
    public String _lastResponseText;
    /** The project as the last query returned it (its result holds the report text and JSON). */
    public DposProjectDetailsDto _lastDetails;
    private final Gson _gson = new Gson();

    public DPOS(String receiverId) {
        _receiverId = receiverId;
        if (receiverId != null) {
            HandshakeResponseDto data = readDeviceDPOSData(receiverId);
            if (data != null)
                setHawkidAndSecreet(data.getCredentialId(), data.getSecret());
        }
    }

    public void setHawkidAndSecreet(String hawkId, String secret) {
        _hawkId = hawkId;
        _hawkSecret = secret;
    }

    public void setOpusProcessListener(OpusProcessListener listener) {
        _listener = listener;
    }

    public void setInternationalization(Internationalization trans) {
        _trans = trans;
    }

    public String __(String text) {
        return _trans != null ? _trans.__(text) : text;
    }

    public static String serverUrl(boolean isDebug) {
        return ServerSettings.url(isDebug ? DEBUG_SERVER : MAIN_SERVER);
    }

    /**
     * Attaches the receiver with the key from the web portal. Returns null when the server refuses.
     */
    public HandshakeResponseDto handshakeDevice(String key, String hardwareId, String serial, String productId, String systemId, boolean isDebug) {
        HandshakeRequestDto request = handshakeRequest(key, hardwareId, serial, productId, systemId);
        String answer = request("POST", serverUrl(isDebug) + "/api/inventory/handshake", _gson.toJson(request), false);
        if (answer == null)
            return null;
        HandshakeResponseDto response = _gson.fromJson(answer, HandshakeResponseDto.class);
        if (response != null)
            setHawkidAndSecreet(response.getCredentialId(), response.getSecret());
        return response;
    }

    /**
     * Detaches the receiver. Returns the HTTP status, -1 when no answer came.
     */
    public int revokeDevice(String key, String hardwareId, String serial, String productId, String systemId, boolean isDebug) {
        HandshakeRequestDto request = handshakeRequest(key, hardwareId, serial, productId, systemId);
        request("POST", serverUrl(isDebug) + "/api/inventory/revoke", _gson.toJson(request), true);
        return _lastResponseCode;
    }

    /**
     * The receiver as the server knows it through the Hawk credential, or null when it is not attached.
     */
    public ReceiverInfo isHandshakeDevice(boolean isDebug) {
        if (_hawkId == null || _hawkSecret == null)
            return null;
        String answer = request("GET", serverUrl(isDebug) + "/api/inventory/receiver", null, true);
        return answer == null ? null : _gson.fromJson(answer, ReceiverInfo.class);
    }

    public DposServiceConfigDto getDPOSServicesForLatLon(double latitude, double longitude, String location, boolean isDebug) {
        String url = serverUrl(isDebug) + String.format(Locale.US, "/api/dpos/services?lat=%.8f&lon=%.8f", latitude, longitude);
        if (location != null)
            url += "&location=" + encode(location);
        String answer = request("GET", url, null, _hawkId != null);
        return answer == null ? null : _gson.fromJson(answer, DposServiceConfigDto.class);
    }

    /**
     * Processes settings.file. Returns null when the report is saved, else the error text.
     */
    public String sendToDPOS2(DPOSProcessSettings settings, OpusProcessListener listener) {
        if (listener != null)
            _listener = listener;
        if (settings.file == null || !settings.file.exists())
            return __("File not found!");
        String base = ServerSettings.url(settings.DPOSServer != null ? settings.DPOSServer : MAIN_SERVER);
        boolean sign = settings.receiverId != null && _hawkId != null;

        text(__("Requesting ticket..."));
        String answer = request("POST", base + "/api/dpos/ticket?backend=" + encode(settings.Backend), "{}", sign);
        if (answer == null)
            return error();
        DposProjectConfigDto config = _gson.fromJson(answer, DposProjectConfigDto.class);

        text(__("Uploading..."));
        if (_listener != null)
            _listener.progressMax(settings.file.length());
        String reference;
        try {
            MultipartUtility multipart = new MultipartUtility(base + "/api/dpos/upload", "UTF-8", null);
            multipart.addFormField("ticket", config.getUploaderTicket());
            multipart.addFilePart("file", settings.file, _listener);
            String text = multipart.finishText();
            _lastResponseCode = multipart.getResponseCode();
            _lastResponseText = text;
            if (_lastResponseCode < 200 || _lastResponseCode > 299)
                return error();
            DposProjectPleAllocatedDto allocated = _gson.fromJson(text, DposProjectPleAllocatedDto.class);
            reference = allocated.getReference();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
        if (isCanceled())
            return __("Cancelled");

        text(__("Creating project..."));
        answer = request("POST", base + "/api/dpos/create", _gson.toJson(project(settings, reference)), sign);
        if (answer == null)
            return error();
        DposProjectDetailsDto details = _gson.fromJson(answer, DposProjectDetailsDto.class);
        Integer id = details.getId();

        text(__("Processing..."));
        while (details.getState() == null || details.getState() == DposProjectDtoState.Pending) {
            if (isCanceled()) {
                deleteProject(base, id, sign);
                return __("Cancelled");
            }
            try {
                Thread.sleep(QUERY_PERIOD_MS);
            } catch (InterruptedException e) {
                deleteProject(base, id, sign);
                Thread.currentThread().interrupt();
                return __("Cancelled");
            }
            answer = request("GET", base + "/api/dpos/query?id=" + id, null, sign);
            if (answer == null)
                return error();
            details = _gson.fromJson(answer, DposProjectDetailsDto.class);
            if (details.getInfoOutput() != null)
                text(details.getInfoOutput());
        }

        _lastDetails = details;
        String result = null;
        if (details.getState() == DposProjectDtoState.Failed) {
            result = details.getInfoOutput() != null ? details.getInfoOutput() : __("Processing failed!");
        } else {
            String report = details.getResult() != null ? details.getResult().getText() : null;
            if (report == null)
                result = __("No report in the answer!");
            else if (!writeText(OPUSProcessFile.getResultFile(settings.file, OPUSProcessFile.ProcessType.DPOS), report))
                result = __("Can't save the report!");
        }
        if (settings.shouldDeleteProjectAfterprocess)
            deleteProject(base, id, sign);
        text(__("Finished"));
        return result;
    }

    public void deleteProject(String base, Integer id, boolean sign) {
        request("DELETE", base + "/api/dpos/delete?id=" + id, null, sign);
    }

    public Project project(DPOSProcessSettings settings, String reference) {
        ProjectItemOptions options = new ProjectItemOptions();
        options.setAntennaModel(settings.antennaID);
        options.setAntennaHeight(settings.antennaHeight);
        options.setAntennaVerticalOffset(settings.antennaIsSlant ? 0.0 : settings.antennaVerticalOffset);
        options.setAntennaHeightType(settings.antennaIsSlant ? AntennaHeightType.SSHMP : AntennaHeightType.VSHMP);
        if (settings.processMode == DPOSProcessSettings.ProcessMode.STATIC)
            options.setProcessingMode("static");
        else if (settings.processMode == DPOSProcessSettings.ProcessMode.KINEMATIC)
            options.setProcessingMode("kinematic");

        ProjectItem item = new ProjectItem();
        item.setName(settings.file.getName());
        item.setOriginalId(settings.dposfileid);
        item.setReferenceId(reference);
        item.setOptions(options);

        ProjectOptions projectOptions = new ProjectOptions();
        projectOptions.setBackend(settings.Backend);
        projectOptions.setSystemName(settings.System);

        Project project = new Project();
        project.setName(settings.projectName != null ? settings.projectName : settings.file.getName());
        project.setItems(new ProjectItem[] { item });
        project.setProjectOptions(projectOptions);
        return project;
    }

    public HandshakeRequestDto handshakeRequest(String key, String hardwareId, String serial, String productId, String systemId) {
        HandshakeRequestDto request = new HandshakeRequestDto();
        request.setHandshakeKey(key);
        request.setHardwareId(hardwareId);
        request.setSerialNumber(serial);
        request.setProductId(productId);
        request.setSystemId(systemId);
        return request;
    }

    public static File deviceDataFile(String receiverId) {
        File folder = FileFunctions.getDPOSDevicesFolder();
        return folder == null ? null : new File(folder, receiverId + ".ini");
    }

    public static boolean saveDeviceDPOSData(com.eldenia.communication.ReceiverInfo hw, HandshakeResponseDto data, String receiverId) {
        File file = deviceDataFile(receiverId);
        if (file == null || data == null)
            return false;
        String text = "[DPOS]\n" +
                "model=" + (hw != null && hw.Model != null ? hw.Model : "") + "\n" +
                "serial=" + (hw != null && hw.SN != null ? hw.SN : "") + "\n" +
                "handshakeKey=" + data.getHandshakeKey() + "\n" +
                "credentialId=" + data.getCredentialId() + "\n" +
                "secret=" + data.getSecret() + "\n\n";
        return new IniFile().saveIniFile(file, text);
    }

    /**
     * Null when the receiver has no stored handshake.
     */
    public static HandshakeResponseDto readDeviceDPOSData(String receiverId) {
        File file = deviceDataFile(receiverId);
        if (file == null || !file.exists())
            return null;
        IniFile ini = new IniFile();
        if (!ini.readIniFile(file))
            return null;
        HandshakeResponseDto data = new HandshakeResponseDto();
        data.setHandshakeKey(ini.extractIniValue("DPOS", "handshakeKey", ""));
        data.setCredentialId(ini.extractIniValue("DPOS", "credentialId", ""));
        data.setSecret(ini.extractIniValue("DPOS", "secret", ""));
        if (data.getCredentialId().length() == 0 || data.getSecret().length() == 0)
            return null;
        return data;
    }

    public boolean isCanceled() {
        return _listener != null && _listener.isCanceled();
    }

    public void text(String text) {
        if (_listener != null)
            _listener.progressText(text);
    }

    public String error() {
        if (_lastResponseCode <= 0)
            return _lastResponseText != null ? _lastResponseText : __("No connection to the DPOS server!");
        return String.format(__("DPOS server error %1$d: %2$s"), _lastResponseCode, _lastResponseText != null ? _lastResponseText : "");
    }

    public static boolean writeText(File file, String text) {
        try {
            PrintWriter out = new PrintWriter(file, "UTF-8");
            out.print(text);
            out.close();
            return !out.checkError();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s != null ? s : "", "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Sends one request; returns the body of a 2xx answer, else null (code and text kept in
     * _lastResponseCode/_lastResponseText).
     */
    public String request(String method, String url, String json, boolean sign) {
        _lastResponseCode = -1;
        _lastResponseText = null;
        HttpURLConnection con = null;
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.setRequestProperty("Accept", "application/json");
            if (sign && _hawkId != null && _hawkSecret != null)
                con.setRequestProperty("Authorization", hawkHeader(method, u, _hawkId, _hawkSecret));
            if (json != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = con.getOutputStream();
                os.write(json.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            _lastResponseCode = con.getResponseCode();
            InputStream is = _lastResponseCode < 400 ? con.getInputStream() : con.getErrorStream();
            _lastResponseText = is != null ? readAll(is) : "";
            if (_lastResponseCode >= 200 && _lastResponseCode <= 299)
                return _lastResponseText;
        } catch (IOException e) {
            e.printStackTrace();
            _lastResponseText = e.getLocalizedMessage();
        } finally {
            if (con != null)
                con.disconnect();
        }
        return null;
    }

    public static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0)
            bos.write(buf, 0, n);
        is.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Hawk authorization header (HMAC-SHA256 over "hawk.1.header", time stamp, nonce, method, path and
     * query, host, port, empty payload hash and ext).
     */
    public static String hawkHeader(String method, URL url, String id, String secret) {
        long ts = System.currentTimeMillis() / 1000;
        byte[] n = new byte[6];
        new SecureRandom().nextBytes(n);
        String nonce = Base64.encodeToString(n, Base64.NO_WRAP | Base64.URL_SAFE).replace("=", "");
        String mac = hawkMac(secret, ts, nonce, method, url);
        return "Hawk id=\"" + id + "\", ts=\"" + ts + "\", nonce=\"" + nonce + "\", mac=\"" + mac + "\"";
    }

    public static String hawkMac(String secret, long ts, String nonce, String method, URL url) {
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String resource = url.getPath() + (url.getQuery() != null ? "?" + url.getQuery() : "");
        String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n" + method.toUpperCase(Locale.US) + "\n"
                + resource + "\n" + url.getHost().toLowerCase(Locale.US) + "\n" + port + "\n\n\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
