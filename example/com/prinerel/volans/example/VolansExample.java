package com.prinerel.volans.example;

import com.prinerel.volans.client.Volans;
import com.prinerel.volans.client.file.FileInfo;
import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * The library's example: uploads the file given, with an attribute, checks that it exists, searches
 * it by that attribute, downloads it to a path and deletes it, printing each result. It logs in as
 * the app "demo" of the stand-in server (stubs/apps.properties).
 */
public class VolansExample {

	/**
	 * @param args the path of the file to upload
	 */
	public static void main(String[] args) throws Exception {
		Volans volans = Volans.getVolans("demo", "demo-secret");
		Map<String, String> attribute = Collections.singletonMap("kind", "example");
		Attributes attributes = new Attributes();
		attributes.setDycQualifiers(attribute);

		FileInfo uploaded = volans.upload(args[0], attributes);
		System.out.println("uploaded: " + describe(uploaded));
		System.out.println("exists: " + volans.exists(uploaded.getRowKey()));

		SearchBean searchBean = new SearchBean();
		searchBean.setDycQualifiers(attribute);
		for (FileInfo found : volans.search(searchBean)) {
			System.out.println("found by kind=example: " + describe(found));
		}

		File target = File.createTempFile("volans-", "-" + uploaded.getName());
		FileInfo downloaded = volans.downloadByPath(uploaded.getRowKey(), target.getPath());
		System.out.println("downloaded: " + describe(downloaded) + " to " + target + " (" + target.length() + " bytes)");

		System.out.println("deleted: " + describe(volans.delete(uploaded.getRowKey())));
		System.out.println("exists after delete: " + volans.exists(uploaded.getRowKey()));
	}

	private static String describe(FileInfo info) {
		return info.getName() + " rowKey=" + info.getRowKey() + " size=" + info.getSize();
	}
}
