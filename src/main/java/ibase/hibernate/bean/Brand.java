/*
 * Immutable brand built from a BRAND row, where a missing column becomes an empty string, together
 * with the documents that UserPresDAO.getBrands found for it.
 */
package ibase.hibernate.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brand {

	private final String brand_code;
	private final String description;
	private final String sh_descr;
	private final String tag_line;
	private final List<BrandContents> brandContentList;

	public Brand(JSONObject row, List<BrandContents> brandContentList) {
		brand_code = row.optString("BRAND_CODE");
		description = row.optString("DESCR");
		sh_descr = row.optString("SH_DESCR");
		tag_line = row.optString("TAG_LINE");
		this.brandContentList = brandContentList;
	}

	public String getBrand_code() {
		return brand_code;
	}

	public String getDescription() {
		return description;
	}

	public String getSh_descr() {
		return sh_descr;
	}

	public String getTag_line() {
		return tag_line;
	}

	public List<BrandContents> getBrandContentList() {
		return brandContentList;
	}

	public JSONArray getBrandContents() {
		// org.json converts each document bean into an object keyed by its getter names: docId,
		// docName, docType, docTypeAttach and pageInfo.
		return new JSONArray(brandContentList);
	}

	@Override
	public String toString() {
		return "Brand [" + brand_code + ", " + description + ", " + brandContentList + "]";
	}
}
