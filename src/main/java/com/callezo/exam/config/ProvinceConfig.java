/*
 * Builds a list that starts with a fixed prompt, followed by the second '|'-separated field of
 * each line read from the stream.
 */
package com.callezo.exam.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProvinceConfig {
	public static List<String> getProvince(InputStream in) {
		List<String> data = new ArrayList<String>();
		try {
			data.add("请选择省份");
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = bf.readLine()) != null) {
				// A line with no '|', or with only '|' after its first field, gives a one-element
				// array, and index 1 then throws an exception that the IOException handler does
				// not catch.
				String dz = line.split("\\|")[1];
				data.add(dz);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
