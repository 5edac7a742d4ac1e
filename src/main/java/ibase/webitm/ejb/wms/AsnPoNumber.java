/*
 * Returns an ASN's lines as JSON text, either as stored or with each line of one item split into
 * several QR entries.
 */
package ibase.webitm.ejb.wms;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/** QR entries of an ASN's lines: ASN_NO, PO_NO, LINE_NO, ITEM_CODE and QUANTITY. */
public class AsnPoNumber {

	private static final String QR_QUERY = "SELECT ASN_NO, PO_NO, LINE_NO, ITEM_CODE, QUANTITY FROM ASN_DET WHERE ASN_NO = ?";

	public String getQRJsonData(String asnNo, UserInfoBean userInfo) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			return ConnDriver.query(conn, QR_QUERY + " ORDER BY LINE_NO", asnNo).toString();
		}
	}

	/** Each of the item's lines split over noOfQr entries in equal shares, the last taking what remains. */
	public String regenrateQrData(String asnNo, String itemCode, String noOfQr, UserInfoBean userInfo) throws SQLException {
		// A non-numeric count throws NumberFormatException. A count of zero makes the division
		// below throw ArithmeticException when any line matches.
		int qrCount = Integer.parseInt(noOfQr);
		JSONArray lines;
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			lines = ConnDriver.query(conn, QR_QUERY + " AND ITEM_CODE = ? ORDER BY LINE_NO", asnNo, itemCode);
		}
		JSONArray qrData = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			BigDecimal quantity = line.getBigDecimal("QUANTITY");
			// Rounds down at the quantity's own scale, so no share exceeds its part.
			BigDecimal share = quantity.divide(BigDecimal.valueOf(qrCount), quantity.scale(), RoundingMode.DOWN);
			for (int qr = 1; qr <= qrCount; qr++) {
				// The last entry takes the remainder, so the entries add up to the line quantity:
				// 10 over 3 gives 3, 3, 4, and 10.00 gives 3.33, 3.33, 3.34.
				BigDecimal qrQuantity = qr < qrCount ? share : quantity.subtract(share.multiply(BigDecimal.valueOf(qrCount - 1)));
				// Each entry copies every column of its line and replaces only QUANTITY.
				qrData.put(new JSONObject(line.toMap()).put("QUANTITY", qrQuantity));
			}
		}
		return qrData.toString();
	}
}
