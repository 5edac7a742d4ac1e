/*
 * Serves MP4 files over HTTP with byte-range support for video players. Both endpoints turn a
 * docId into a file through getFile, which looks first in a "dump" directory. Otherwise it asks
 * DocumentHandlerEJB, using the session user that getUserInfo reads. HEAD reports the total size
 * and that ranges are accepted. GET either copies the whole file through NIO channels or, given a
 * Range header, seeks a RandomAccessFile to the range start and hands that slice to MediaStreamer
 * with a 206 response.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerEJB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/")
public class StreamingService {

	/**
	 * Length of the slice sent when the Range header gives no end: 2,097,152 bytes.
	 */
	private final int chunk_size = 1024 * 1024 * 2; // 2MB chunks
	/**
	 * Injected by JAX-RS; getUserInfo reads the HTTP session from it.
	 */
	@Context
	HttpServletRequest request;
	
	@HEAD
	@Path("/stream/{docId}")
	@Produces("video/mp4")
	public Response header(@PathParam("docId") String docId) {
		BaseLogger.log("3",null,null,"@HEAD request received");
		// Answers 206 with the full file length and Accept-Ranges, so a client learns the size and
		// range support before asking for bytes.
		File file = getFile(docId, getUserInfo());
		return Response.ok().status(206).header("Content-Length", file.length()).header("Accept-Ranges","bytes").build();
	}

	@GET
	@Path("/stream/{docId}")
	@Produces("video/mp4")
	public Response stream(@PathParam("docId") String docId,
			@HeaderParam("Range") String range) throws Exception {
		File file = getFile(docId, getUserInfo());
		return buildStream(file, range);
	}

	private Response buildStream(final File asset, final String range)
			throws Exception {
		String[] ranges;
		// range not requested : stream the whole file
		if (range == null) {
			BaseLogger.log("3",null,null,"Request does not contain a range parameter!");
			StreamingOutput streamer = (final OutputStream output) -> {

				try (FileChannel inputChannel = new FileInputStream(asset)
						.getChannel();
						WritableByteChannel outputChannel = Channels
								.newChannel(output);) {
					// transferTo copies from position 0 for the channel's whole size; an
					// IOException is only logged and not rethrown, after the 200 status and length
					// were already set.
					inputChannel.transferTo(0, inputChannel.size(),
							outputChannel);
				} catch (IOException io) {
					BaseLogger.log("3",null,null,io.getMessage());
				}
			};

			return Response.ok(streamer).status(Response.Status.OK)
					.header("Content-Length", asset.length()).build();
		}

		BaseLogger.log("3",null,null,"Requested Range: " + range);
		// TODO: support multiple ranges
		ranges = range.split("=")[1].split("-");
		int from = Integer.parseInt(ranges[0]);

		// if the range end is not specified, send one chunk, capped at the
		// last byte of the file
		int to = from + chunk_size;
		// Example: from 100 on a 1,000,000-byte file gives to = 2,097,252, which is capped here to
		// 999,999.
		if (to >= asset.length()) {
			to = (int) (asset.length() - 1);
		}
		// An explicit range end replaces the computed one as given.
		if (ranges.length == 2) {
			to = Integer.parseInt(ranges[1]);
		}

		String responseRange = String.format("bytes %d-%d/%d", from, to,
				asset.length());
		BaseLogger.log("3",null,null,"Response Content-Range: " + responseRange + "\n");
		// The file is positioned at the range start before MediaStreamer reads len bytes from it.
		RandomAccessFile raf = new RandomAccessFile(asset, "r");
		raf.seek(from);

		// Range ends are inclusive: bytes=0-499 gives len 500, and the open-ended example above
		// gives 999,900.
		int len = to - from + 1;
		MediaStreamer mediaStreamer = new MediaStreamer(len, raf);
		return Response
				.ok(mediaStreamer)
				.status(206)
				.header("Accept-Ranges", "bytes")
				.header("Content-Range", responseRange)
				.header("Content-Length", mediaStreamer.getLength())
				.header("Last-Modified", new Date(asset.lastModified())).build();
	}

	/**
	 * Builds <dirName>/<docId>.mp4, where dirName depends on CommonConstants.J2EE_VERSION being
	 * "1" or "2" and stays empty for any other value. Any exception, including a null userInfo
	 * reaching the fallback, is rethrown as NotFoundException, which JAX-RS answers with 404.
	 */
	private File getFile(String docId, UserInfoBean userInfo) {
		String dirName = "";
		String fileName = "";
		File file = null;
		try {
			if (CommonConstants.J2EE_VERSION.equals("1")) {
				dirName = new File(CommonConstants.APPLICATION_CONTEXT)
						.getParentFile().getParent()
						+ File.separator
						+ "dump";
			} else if (CommonConstants.J2EE_VERSION.equals("2")) {
				dirName = new File(CommonConstants.JBOSSHOME) + File.separator
						+ "dump";
			}

			fileName = dirName + File.separator + docId + ".mp4";
			BaseLogger.log("3",null,null,"StreamingService getFile ::"+ fileName);
			file = new File(fileName);

			// A missing file, or a docId whose canonical path leaves dirName (for example through
			// ".."), falls back to the path DocumentHandlerEJB returns for userInfo.getTransDB().
			if (!file.exists() || !isInsideDir(new File(dirName + File.separator), file)) {
				BaseLogger.log("3",null,null,"StreamingService file not exists ::" + fileName);
				DocumentHandlerEJB docHandler = new DocumentHandlerEJB();
				docHandler.setUserInfo(userInfo);
				fileName = docHandler.getDocumentFile(docId, userInfo.getTransDB());
				file = new File(fileName);
			}
		} catch (Exception e) {
			throw new NotFoundException(e);
		}
		return file;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; the added trailing
	 * separator keeps a sibling such as dump2 from matching the base dump.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns null when the session has no USER_INFO or UserInfoBean rejects it;
	 * request.getSession() creates a session if none exists.
	 */
	private UserInfoBean getUserInfo() {
		UserInfoBean userInfo = null;
		HttpSession session = request.getSession();
		Object userObj = session
				.getAttribute("USER_INFO");
		BaseLogger.log("3",null,null," StreamingService getUserInfo  userObj >>["
				+ userObj + "]");
		if (userObj != null) {
			try {
				userInfo = new UserInfoBean(userObj.toString());
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}
}
