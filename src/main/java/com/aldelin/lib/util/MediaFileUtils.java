package com.aldelin.lib.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells image, audio and video files apart by their file name's extension.
 */
public class MediaFileUtils {
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg", "3gpp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "rmvb");

	public static boolean isImageFileType(String path) {
		return IMAGE.contains(extension(path));
	}

	public static boolean isAudioFileType(String path) {
		return AUDIO.contains(extension(path));
	}

	public static boolean isVideoFileType(String path) {
		return VIDEO.contains(extension(path));
	}

	private static String extension(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
	}
}
