package com.LandaNo.stubs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for AWS S3 (BlindActivity.uploadtos3 through TransferUtility, the blinds.s3.endpoint
 * setting, path-style addressing): PutObject, PUT /BUCKET/KEY, stores the body and answers with
 * its MD5 as ETag, which the S3 client checks. A body sent aws-chunked (signed streaming) is
 * decoded first, as S3 does.
 */
public final class S3StandIn {
    private static final Map<String, String> objects = new ConcurrentHashMap<>();

    public static void start() {
        HttpStandIn.get().handle("/", exchange -> {
            if (!exchange.getRequestMethod().equals("PUT")) {
                HttpStandIn.reply(exchange, 405, "application/xml", "<Error><Code>MethodNotAllowed</Code></Error>");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String payloadHash = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (payloadHash != null && payloadHash.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            objects.put(exchange.getRequestURI().getPath().substring(1), new String(body, StandardCharsets.UTF_8));
            try {
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            HttpStandIn.reply(exchange, 200, "application/xml", "");
        });
    }

    /** Decodes aws-chunked: chunks of "HEXSIZE;chunk-signature=...\r\nDATA\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] chunked) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = new String(chunked, at, chunked.length - at, StandardCharsets.ISO_8859_1).indexOf("\r\n") + at;
            String header = new String(chunked, at, lineEnd - at, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                return data.toByteArray();
            }
            data.write(chunked, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
    }

    /** The object stored under BUCKET/KEY, or null. */
    public static String object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }
}
