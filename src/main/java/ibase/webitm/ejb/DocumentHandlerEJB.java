/*
 * Copies a stored document's content from DOCUMENTS into a temporary file and returns that file's
 * path. userInfo only tags the log line and may be null. Every failure, including a missing
 * document, reaches the caller as an ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DocumentHandlerEJB {

	private UserInfoBean userInfo = null;

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	/** Writes the document's content to a file in the temporary folder and returns that file's path. */
	public String getDocumentFile(String docId, String transDB) throws ITMException {
		try (Connection conn = new ConnDriver().getConnectDB(transDB);
				PreparedStatement stmt = conn.prepareStatement("SELECT DOC_TYPE, DOC_CONTENT FROM DOCUMENTS WHERE DOC_ID = ?")) {
			stmt.setString(1, docId);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					// The catch below wraps this into an ITMException.
					throw new FileNotFoundException("Document [" + docId + "] not found");
				}
				// The file is named from the id and DOC_TYPE, so id 42 with type pdf gives
				// ibase-doc-42.pdf. A repeat call overwrites the same file.
				File file = new File(System.getProperty("java.io.tmpdir"), "ibase-doc-" + docId + "." + rs.getString(1));
				try (InputStream in = rs.getBinaryStream(2)) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				BaseLogger.log("3", userInfo, null, "DocumentHandlerEJB document [" + docId + "] written to " + file);
				return file.getPath();
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}
}
