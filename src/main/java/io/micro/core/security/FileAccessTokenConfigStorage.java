/*
 * Persists one AccessTokenConfig with Java serialization in a file named access-token.key, inside
 * a directory given to setFileStore. setFileStore must be called before load or save, because
 * configStorage stays null until then. The keyId argument is ignored, so every key shares the one
 * file and each save replaces the last.
 */
package io.micro.core.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

public class FileAccessTokenConfigStorage implements AccessTokenConfigStorage {
    private static final String STORE_NAME = "access-token.key";
    private File configStorage;

    /**
     * A null path changes nothing; otherwise the directory and an empty store file are created if
     * missing.
     */
    public void setFileStore(Path filePath) {
        if (filePath != null) {
            if (!filePath.toFile().exists()) {
                filePath.toFile().mkdirs();
            }
            this.configStorage = filePath.resolve(STORE_NAME).toFile();
            try {
                if (!this.configStorage.exists()) {
                    this.configStorage.createNewFile();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Failed to set file storage:" + filePath, e);
            }
        }
    }

    @Override
    public AccessTokenConfig loadAccessTokenConfig(String keyId) {
        try {
            // The empty file that setFileStore creates holds no config yet, so it loads as none.
            if (configStorage.length() == 0) {
                return null;
            }
            // A non-empty file is deserialized; any failure, including a bad cast, is wrapped in
            // IllegalStateException.
            return (AccessTokenConfig) readObject(configStorage.getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load access token:" + configStorage, e);
        }
    }

    private Object readObject(String file) throws Exception {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            return ois.readObject();
        }
    }

    @Override
    public void saveAccessTokenConfig(String keyId, AccessTokenConfig config) {
        try {
            // Overwrites the whole file with the new config.
            writeObject(configStorage.getAbsolutePath(), config);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to save access token:" + configStorage, e);
        }
    }

    private void writeObject(String file, Object object) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            ObjectOutputStream oout = new ObjectOutputStream(out);
            oout.writeObject(object);
            // Flushing moves the ObjectOutputStream's buffered bytes into the file before the file
            // stream closes.
            oout.flush();
        }
    }
}
