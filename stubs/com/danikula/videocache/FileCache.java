/* Stand-in for danikula's AndroidVideoCache FileCache (not the real library): a Cache kept in a file. While filling, the
 * bytes go to "<file>.download"; complete() renames that to the file. A file that already exists counts as complete. */
package com.danikula.videocache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCache implements Cache {
	private File file;
	private final File completeFile;
	private RandomAccessFile dataFile;

	public FileCache(File file) throws ProxyCacheException {
		if (file == null)
			throw new ProxyCacheException("Cache file is null");
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs())
				throw new ProxyCacheException("Cannot create directory " + dir);
			completeFile = file;
			// An existing file counts as complete here only when it is non-empty, whereas the
			// library's FileCache treats any existing file as complete.
			boolean completed = file.isFile() && file.length() > 0;
			this.file = completed ? file : new File(file.getPath() + ".download");
			dataFile = new RandomAccessFile(this.file, completed ? "r" : "rw");
		} catch (IOException e) {
			throw new ProxyCacheException("Error using file " + file + " as cache", e);
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public synchronized long available() throws ProxyCacheException {
		try {
			return dataFile.length();
		} catch (IOException e) {
			throw new ProxyCacheException("Error reading length of file " + file, e);
		}
	}

	@Override
	public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
		try {
			if (offset >= dataFile.length())
				return -1;
			dataFile.seek(offset);
			return dataFile.read(buffer, 0, length);
		} catch (IOException e) {
			throw new ProxyCacheException("Error reading " + length + " bytes at " + offset + " from " + file, e);
		}
	}

	@Override
	public synchronized void append(byte[] data, int length) throws ProxyCacheException {
		if (isCompleted())
			throw new ProxyCacheException("Error appending to " + file + ": cache is complete");
		try {
			dataFile.seek(dataFile.length());
			dataFile.write(data, 0, length);
		} catch (IOException e) {
			throw new ProxyCacheException("Error writing " + length + " bytes to " + file, e);
		}
	}

	@Override
	public synchronized void close() throws ProxyCacheException {
		try {
			dataFile.close();
		} catch (IOException e) {
			throw new ProxyCacheException("Error closing " + file, e);
		}
	}

	@Override
	public synchronized void complete() throws ProxyCacheException {
		if (isCompleted())
			return;
		close();
		if (!file.renameTo(completeFile))
			throw new ProxyCacheException("Error renaming " + file + " to " + completeFile);
		file = completeFile;
		try {
			dataFile = new RandomAccessFile(file, "r");
		} catch (IOException e) {
			throw new ProxyCacheException("Error reopening " + file, e);
		}
	}

	@Override
	public synchronized boolean isCompleted() {
		return file.equals(completeFile);
	}
}
