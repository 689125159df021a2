package com.talvitix.android.know.global;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads one file through a stream: uploadFile opens the remote file, the caller pushes the bytes
 * with writeFileBytes, and finish closes the transfer.
 */
public class FTPUtility {

    private String host;
    private int port;
    private String username;
    private String password;

    private FTPClient ftpClient = new FTPClient();
    private OutputStream outputStream;

    public FTPUtility(String host, int port, String user, String pass) {
        this.host = host;
        this.port = port;
        this.username = user;
        this.password = pass;
    }

    /** Connects and logs in, in passive mode. */
    public void connect() throws FTPException {
        try {
            ftpClient.connect(host, port);
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new FTPException("FTP server refused connection");
            }
            if (!ftpClient.login(username, password)) {
                throw new FTPException("Could not login to the FTP server");
            }
            ftpClient.enterLocalPassiveMode();
        } catch (IOException ex) {
            throw new FTPException("Error connecting to the FTP server: " + ex.getMessage());
        }
    }

    /** Opens the binary upload stream of remoteDir/<file name>; no bytes are sent yet. */
    public void uploadFile(File uploadFile, String remoteDir) throws FTPException {
        try {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            String path = remoteDir.endsWith("/") ? remoteDir + uploadFile.getName() : remoteDir + "/" + uploadFile.getName();
            outputStream = ftpClient.storeFileStream(path);
            if (outputStream == null) {
                throw new FTPException("Could not open the remote file: " + ftpClient.getReplyString());
            }
        } catch (IOException ex) {
            throw new FTPException("Error uploading file: " + ex.getMessage());
        }
    }

    public void writeFileBytes(byte[] bytes, int offset, int length) throws IOException {
        outputStream.write(bytes, offset, length);
    }

    /** Closes the upload stream and waits for the server to confirm the transfer. */
    public void finish() throws IOException, FTPException {
        outputStream.close();
        if (!ftpClient.completePendingCommand()) {
            throw new FTPException("Upload not completed: " + ftpClient.getReplyString());
        }
    }

    public void disconnect() throws FTPException {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (IOException ex) {
                throw new FTPException("Error disconnecting from the FTP server: " + ex.getMessage());
            }
        }
    }
}
