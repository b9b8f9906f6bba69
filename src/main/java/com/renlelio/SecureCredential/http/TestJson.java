/*
 * Runs a by-hand JSON round trip. It serializes a policy-sync request DTO and a Request envelope
 * with Gson, then stores the envelope JSON as a string value in a one-entry map.
 * simpleMapToJsonStr turns that map into JSON text, the wrapper is then cut off by fixed offsets,
 * and the remaining text is parsed back into a Request.
 */
package com.renlelio.SecureCredential.http;

import com.renlelio.SecureCredential.http.base.Request;
import com.renlelio.SecureCredential.http.securityPolicySyn.SecurityPolicySynReqDto;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TestJson {
	public static void main(String[] args){
		SecurityPolicySynReqDto requestBean = new SecurityPolicySynReqDto();
		requestBean.setActionCode("0");
		requestBean.setSerialNumber("4444444");
		Gson gson = new Gson();
		String s = gson.toJson(requestBean);
		System.out.println("sigSrc="+s);
		
		Request req = new Request();
		req.setEntcyInfo("344545");
		req.setkInfo("kokpeor");
		req.setSignInfo("ioip");
		
	     String reqjson = gson.toJson(req);
		System.out.println("requ="+reqjson);
		
		Map map = new HashMap();
		map.put("Request", reqjson);
		String j = simpleMapToJsonStr(map);
		System.out.println("sigSrc="+j);
		
		// Cuts the 12-character prefix {"Request":" and the closing "}. This relies on the map
		// holding exactly one entry.
		j = j.substring(12, j.length()-2);
		
		 // The slice is exactly reqjson again, because simpleMapToJsonStr put the value in without
		 // escaping its quotes.
		 req = gson.fromJson(j, Request.class);
		System.out.println("res="+req.getEntcyInfo());
	}
	
		public static String simpleMapToJsonStr(Map map){
	         if(map!=null && !map.isEmpty()){
	          String jsonStr = "{";
	          Object[] key_arr = map.keySet().toArray();
	          for(Object key : key_arr){
	           // Each value is cast to String and inserted raw, with no escaping, and each entry
	           // ends with a comma.
	           jsonStr += "\"" + key + "\":\"" + (String) map.get(key) + "\",";
	          }
	          // Drops the trailing comma. The leading brace is cut and added back, so it is
	          // unchanged. For example, {"a":"b", becomes {"a":"b".
	          jsonStr = "{" + jsonStr.substring(1, jsonStr.length() - 1);
	          return jsonStr + "}";
	         }else{
	          // A null or empty map gives the literal text null, not {}.
	          return "null";
	         }
	        }
}
