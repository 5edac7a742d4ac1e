/*
 * Immutable document entry of a brand, read from a row that joins DOCUMENTS and BRAND_DOCS; any
 * missing column becomes an empty string.
 */
package ibase.hibernate.bean;

import org.json.JSONObject;

/** A document of a brand; the page info is JSON text such as {"selectedPages":"1,3"}. */
public class BrandContents {

	private final String docId;
	private final String docName;
	private final String docTypeAttach;
	private final String docType;
	private final String pageInfo;

	public BrandContents(JSONObject row) {
		docId = row.optString("DOC_ID");
		docName = row.optString("DOC_NAME");
		docTypeAttach = row.optString("DOC_TYPE_ATTACH");
		docType = row.optString("DOC_TYPE");
		// PAGE_INFO is kept as raw text and nothing here parses it; Brand.getBrandContents passes
		// it on unchanged as the pageInfo string.
		pageInfo = row.optString("PAGE_INFO");
	}

	public String getDocId() {
		return docId;
	}

	public String getDocName() {
		return docName;
	}

	public String getDocTypeAttach() {
		return docTypeAttach;
	}

	public String getDocType() {
		return docType;
	}

	public String getPageInfo() {
		return pageInfo;
	}

	@Override
	public String toString() {
		return "BrandContents [" + docId + ", " + docName + ", " + docType + "]";
	}
}
