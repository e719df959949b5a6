// Stand-in for the OneDrive SDK (not served). The Microsoft sign-in and the OneDrive service can't be had
// here: loginAndBuildClient answers "not signed in" (failure) unless code on this machine signed an
// account in with signIn(account, folder); the drive of that account is that local folder (item ids are
// paths relative to it, "root" is the folder itself), and the client reads and writes the files there.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class OneDriveClient implements IOneDriveClient {
    public static final String ROOT_ID = "root";

    /** The account signed in on this machine, or null. */
    public static String _signedInAccount = null;
    public static File _signedInFolder = null;
    public static String _signedInToken = null;

    /** Signs an account in; its drive is the given local folder. A new session token is issued. */
    public static synchronized void signIn(String account, File driveFolder) {
        _signedInAccount = account;
        _signedInFolder = driveFolder;
        _signedInToken = UUID.randomUUID().toString();
    }

    public static synchronized void signOut() {
        _signedInAccount = null;
        _signedInFolder = null;
        _signedInToken = null;
    }

    public static class Builder {
        public IClientConfig _config;

        public Builder fromConfig(IClientConfig config) {
            _config = config;
            return this;
        }

        /**
         * Ignores the activity and the config: the SDK signs in through the config's
         * authenticators and shows its login UI on the activity, while here only an earlier signIn
         * counts.
         */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            OneDriveClient client = null;
            synchronized (OneDriveClient.class) {
                if (_signedInAccount != null && _signedInFolder != null)
                    client = new OneDriveClient(_signedInAccount, _signedInFolder, _signedInToken);
            }
            if (client == null)
                callback.failure(new ClientException("Not signed in to OneDrive", null));
            else
                callback.success(client);
        }
    }

    public final String _account;
    public final File _root;
    public final String _token;

    public OneDriveClient(String account, File root, String token) {
        _account = account;
        _root = root;
        _token = token;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        // Builds a fresh authenticator over this client's session instead of returning the
        // configured one, as the SDK does.
        return new IAuthenticator() {
            @Override
            public IAccountInfo getAccountInfo() {
                return new IAccountInfo() {
                    public AccountType getAccountType() {
                        return AccountType.MicrosoftAccount;
                    }

                    public String getAccessToken() {
                        return _token;
                    }

                    // Gives the drive folder's file URI, where the SDK gives the OneDrive
                    // service's API root.
                    public String getServiceRoot() {
                        return _root.toURI().toString();
                    }

                    // Never expires here and refresh does nothing; in the SDK the account's token
                    // expires and refresh renews it.
                    public boolean isExpired() {
                        return false;
                    }

                    public void refresh() {
                    }
                };
            }
        };
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(this);
    }

    public static String childId(String parentId, String name) {
        return (parentId == null || parentId.equals(ROOT_ID)) ? name : parentId + "/" + name;
    }

    /** The local file of an item id; ids leading out of the drive folder or to nothing are not found. */
    public File resolve(String id) {
        File f = (id == null || id.equals(ROOT_ID)) ? _root : new File(_root, id);
        try {
            String base = _root.getCanonicalPath();
            String path = f.getCanonicalPath();
            if (!path.equals(base) && !path.startsWith(base + File.separator))
                throw new ClientException("Item not found: " + id, null);
        } catch (IOException e) {
            throw new ClientException("Item not found: " + id, e);
        }
        if (!f.exists())
            throw new ClientException("Item not found: " + id, null);
        return f;
    }

    public String idOf(File f) {
        String base = _root.getAbsolutePath();
        String path = f.getAbsolutePath();
        if (path.equals(base))
            return ROOT_ID;
        return path.substring(base.length() + 1).replace(File.separatorChar, '/');
    }

    public Item itemOf(File f, boolean withChildren) {
        Item item = new Item();
        item.id = idOf(f);
        item.name = f.getName();
        item.size = sizeOf(f);
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(f.lastModified());
        item.lastModifiedDateTime = modified;
        if (f.isDirectory()) {
            item.folder = new Folder();
            String[] names = f.list();
            item.folder.childCount = names == null ? 0 : names.length;
        }
        if (withChildren)
            item.children = f.isDirectory() ? listChildren(item.id, false) : new ItemCollectionPage(new ArrayList<Item>());
        return item;
    }

    public static long sizeOf(File f) {
        if (!f.isDirectory())
            return f.length();
        long size = 0;
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                size += sizeOf(c);
        return size;
    }

    public ItemCollectionPage listChildren(String folderId, boolean withChildren) {
        File folder = resolve(folderId);
        if (!folder.isDirectory())
            throw new ClientException("Item is not a folder: " + folderId, null);
        File[] files = folder.listFiles();
        List<Item> items = new ArrayList<Item>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                items.add(itemOf(f, withChildren));
        }
        return new ItemCollectionPage(items);
    }

    public Item createFolder(String parentId, String name) {
        File parent = resolve(parentId);
        File folder = new File(parent, name);
        if (name == null || name.length() == 0 || name.contains("/") || name.equals("..") || folder.exists())
            throw new ClientException("Can't create folder " + name, null);
        if (!folder.mkdir())
            throw new ClientException("Can't create folder " + name, null);
        return itemOf(folder, true);
    }

    public void delete(String id) {
        File f = resolve(id);
        if (f.equals(_root) || !deleteTree(f))
            throw new ClientException("Can't delete " + id, null);
    }

    public static boolean deleteTree(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                deleteTree(c);
        return f.delete();
    }

    public InputStream openContent(String id) {
        File f = resolve(id);
        if (f.isDirectory())
            throw new ClientException("Item has no content: " + id, null);
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            throw new ClientException("Can't read " + id, e);
        }
    }

    /** Writes the content of the item with this id; the parent folder must exist. */
    public Item writeContent(String id, byte[] content) {
        int slash = id.lastIndexOf('/');
        File parent = resolve(slash < 0 ? ROOT_ID : id.substring(0, slash));
        File f = new File(parent, id.substring(slash + 1));
        if (f.isDirectory())
            throw new ClientException("A folder has this name: " + id, null);
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(content);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ClientException("Can't write " + id, e);
        }
        return itemOf(f, false);
    }

    public Drive describeDrive() {
        Drive drive = new Drive();
        drive.id = _root.getName();
        // Always personal here; the service reports the drive's real type, such as business.
        drive.driveType = "personal";
        drive.owner = new IdentitySet();
        drive.owner.user = new Identity();
        drive.owner.user.id = _account;
        drive.owner.user.displayName = _account;
        return drive;
    }
}
