/*
 * Two static file helpers. writeLog appends a line to ccitLog.txt in the shared external Pictures
 * directory and creates the file if needed. readFile reads a UTF-8 file under the app's private
 * files directory into one string. writeLog passes any failure on, unchecked, through rethrow,
 * while readFile prints a message and returns whatever it read before the error.
 */
package com.renlelio.SecureCredential.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

/**
 * 文件操作类
 */
public class FileOperation {
	
	/**
	 * 写Log，追加到公共图片目录下的ccitLog.txt
	 * @param n 日志内容
	 */
	public static void writeLog(String n) {
		try {
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					.toString();
			// The double slash gives two separators in a row, which java.io.File collapses into
			// one.
			path = path + "//" + "ccitLog" + ".txt";
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
			BufferedWriter bufferedWriter = new BufferedWriter(
					new FileWriter(f, true));
			bufferedWriter.write(n);
			bufferedWriter.write("\r\n");
			// Closing flushes the buffered text to the file. Each call opens and closes its own
			// writer.
			bufferedWriter.close();

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	public static String readFile(Context context, String relativePath) {
		// relativePath is joined as-is, so it must begin with its own separator, for example
		// /cert.txt.
		String path = context.getFilesDir().getPath() + relativePath;
		String str = "";
		String content = "";
		try {
				File file = new File(path);
				if (file.isFile()) {
					InputStreamReader isr = new InputStreamReader(
							new FileInputStream(file), "utf-8");
					BufferedReader br = new BufferedReader(isr);
					try {
						while ((str = br.readLine()) != null) {
							// readLine removes line terminators and they are not put back, so
							// lines are joined with no separator between them.
							content += str;
						}
					} finally {
						br.close();
					}
				} else {
					System.out.println("文件不存在!");
				}
		} catch (Exception e) {
			System.out.println("文件读取错误!");
		}
		return content;
	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown unwrapped even when it is a
	 * checked exception. The RuntimeException return type only lets callers write throw
	 * rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
