package com.braretro.android.me;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection {
    public String request(String _url, ContentValues _params) {
        // HttpURLConnection 참조 변수.

        HttpURLConnection urlConn = null;
        // 요청 본문으로 보낼 파라미터.
        StringBuilder sbParams = new StringBuilder();
        /**
         * 1. StringBuilder에 파라미터 연결
         * */
        // 보낼 데이터가 없으면 파라미터를 비운다.
        if (_params == null)
            sbParams.append("");
            // 보내야 할 데이터가 있으면 파라미터를 채운다.
        else {
            // 파라미터가 2개 이상이면 파라미터 연결에 &가 필요하므로 스위칭할 변수 생성.
            boolean isAnd = false;
            // 파라미터 키와 값.
            String key;
            String value;
            // Pairs are joined as key=value with no URL encoding, so '&' or '=' inside a key or
            // value changes the body's meaning.
            for (Map.Entry<String, Object> parameter : _params.valueSet()) {
                key = parameter.getKey();
                // A null value throws NullPointerException here, before any connection is opened.
                value = parameter.getValue().toString();
                // 파라미터가 두개 이상일때, 파라미터 사이에 &를 붙인다.
                if (isAnd)
                    sbParams.append("&");
                sbParams.append(key).append("=").append(value);
                // 파라미터가 2개 이상이면 isAnd를 true로 바꾸고 다음 루프부터 &를 붙인다.
                if (!isAnd)
                    if (_params.size() >= 2)
                        isAnd = true;
            }
        }
        /**
         * 2. HttpURLConnection을 통해 web의 데이터를 가져온다.
         * */
        try {
            URL url = new URL(_url);
            urlConn = (HttpURLConnection) url.openConnection();
            // [2-1]. urlConn 설정.
            urlConn.setReadTimeout(10000);
            urlConn.setConnectTimeout(15000);
            urlConn.setRequestMethod("GET"); // URL 요청에 대한 메소드 설정 : GET. POST.
            // Asking for an output stream with method GET makes HttpURLConnection switch the
            // request to POST, so the parameters really go in the body.
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Accept-Charset", "utf-8");
            // [2-2]. 파라미터를 전송한다.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream()));
            writer.write(sbParams.toString());
            writer.flush();
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and reads the status.
            writer.close();
            // [2-3]. 연결 요청 확인.
            // 실패 시 응답 코드가 담긴 에러 문자열을 리턴하고 메서드를 종료.
            if (urlConn.getResponseCode() != 200)
                return "error1("+urlConn.getResponseCode()+")";
            // [2-4]. 읽어온 결과물 리턴.
            // 요청한 URL의 응답 스트림을 읽어온다.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
            String line;
            String page = "";
            // 라인 단위로 읽어온 데이터를 page에 저장한다.
            while ((line = reader.readLine()) != null)
                page += line;
            // The leading '|' marks success, so callers can tell a body from the "error1(...)" and
            // "error2" strings.
            return "|"+page;
        } catch (MalformedURLException e) { // for URL.
            e.printStackTrace();
            e.getMessage();
        } catch (IOException e) { // for connection I/O.
            e.printStackTrace();
            e.getMessage();
        } finally {
            if (urlConn != null)
                urlConn.disconnect();
        }
        // Reached only after a malformed URL or an I/O failure; the connection is already released
        // by the finally block.
        return "error2";
    }

}
