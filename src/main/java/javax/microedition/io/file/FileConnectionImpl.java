/*
 * Gives file and directory access through a java.io.File held by the connection. Queries and
 * changes go straight to that File. rename and setFileConnection replace it, and close drops it,
 * after which isOpen is false. Listing methods turn File arrays into an enumeration of path
 * strings. Sizes come from the file system or, for directorySize, from summing entry lengths.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;

public class FileConnectionImpl implements FileConnection {

    File file;

    public FileConnectionImpl(String path) throws IOException {

        // The path need not exist yet: create() or mkdir() makes it.
        file = new File(path);
    }

    @Override
    public long availableSize() {
        // The sizes are those of the file system that holds the file.
        return file.getUsableSpace();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public void create() throws IOException {
        // If the file already exists it is left as it is, and no error is raised.
        file.createNewFile();
    }

    @Override
    public void delete() throws IOException {
        // A delete that does not happen raises no error.
        file.delete();
    }

    @Override
    public long directorySize(boolean includeSubDirs) throws IOException {
        return directorySize(file, includeSubDirs);
    }

    /**
     * Adds file lengths, and goes into subdirectories only when deep is true. A folder with a
     * 10-byte file and a subfolder holding 5 bytes gives 15 deep and 10 shallow. If the path is
     * not a readable directory, listFiles gives null and the loop throws NullPointerException.
     */
    private static long directorySize(File directory, boolean deep) {
        long size = 0;
        for (File entry : directory.listFiles()) {
            size += entry.isDirectory() ? (deep ? directorySize(entry, true) : 0) : entry.length();
        }
        return size;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public long fileSize() throws IOException {
        return file.length();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getURL() {
        return "file://" + file.getPath();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isHidden() {
        return file.isHidden();
    }

    @Override
    public boolean isOpen() {
        return file != null;
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public Enumeration list() throws IOException {
        // Hidden entries are included, and each element is the full path, not the bare name.
        return new FileListEnumeration(file.listFiles());
    }

    @Override
    public Enumeration list(String filter, boolean includeHidden) throws IOException {
        // '*' in the filter matches any run of characters; the rest matches as it is.
        final String pattern = "\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E";
        // The filter "*.png" becomes "\Q\E.*\Q.png\E", which matches "icon.png" but not
        // "icon.pngx".
        return new FileListEnumeration(file.listFiles(f -> (includeHidden || !f.isHidden()) && f.getName().matches(pattern)));
    }

    @Override
    public void mkdir() throws IOException {
        if (!file.mkdir()) {
            // Unlike create, a failure here throws. It fails when the directory already exists or
            // its parent does not.
            throw new IOException("mkdir faile!");
        }
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(new FileInputStream(file));
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        // Writing starts at the beginning and empties any existing content. openOutputStream(long)
        // writes into the middle instead.
        return new DataOutputStream(new FileOutputStream(file));
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public OutputStream openOutputStream(long byteOffset) throws IOException {
        // Writes from byteOffset on, over what is there, without cutting the file.
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // An offset past the end makes later writes grow the file, leaving a gap.
        out.seek(byteOffset);
        return Channels.newOutputStream(out.getChannel());
    }

    @Override
    public void rename(String newName) throws IOException {
        // The new name stays in the file's directory, and the connection follows the file.
        File renamed = new File(file.getParentFile(), newName);
        if (!file.renameTo(renamed)) {
            throw new IOException("cannot rename " + file);
        }
        file = renamed;
    }

    @Override
    public void setFileConnection(String fileName) throws IOException {
        // fileName is taken relative to the current path, so "/data" with "a.txt" becomes
        // "/data/a.txt".
        file = new File(file, fileName);
    }

    @Override
    public void setHidden(boolean hidden) throws IOException {

    }

    @Override
    public void setReadable(boolean readable) throws IOException {
        file.setReadable(readable);
    }

    @Override
    public void setWritable(boolean writable) throws IOException {
        file.setWritable(writable);
    }

    @Override
    public long totalSize() {
        return file.getTotalSpace();
    }

    @Override
    public void truncate(long byteOffset) throws IOException {
        try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
            // setLength also grows the file when byteOffset is beyond its end.
            cut.setLength(byteOffset);
        }
    }

    @Override
    public long usedSize() {
        // Total minus free space, so 100 total and 30 free gives 70.
        return file.getTotalSpace() - file.getFreeSpace();
    }

    @Override
    public void close() throws IOException {
        // After close the File is gone: isOpen is false, and other calls throw
        // NullPointerException.
        file = null;
    }

    /**
     * Walks the path array once, in order, and hasMore turns false after the last element. A null
     * array, as listFiles gives for a non-directory, leaves an empty enumeration whose nextElement
     * returns null.
     */
    class FileListEnumeration implements Enumeration {

        String[] names;
        boolean hasMore;
        int index;

        FileListEnumeration(File[] files) {
            if (files == null) {
                return;
            }
            names = new String[files.length];
            int off = 0;

            for (File file : files) {
                names[off] = file.getPath();
                off++;
            }
            if (names != null && names.length > 0) {
                hasMore = true;
            }
        }

        @Override
        public boolean hasMoreElements() {
            return hasMore;
        }

        @Override
        public Object nextElement() {
            if (names == null) {
                return null;
            }
            if (index < 0 || index >= names.length) {
                hasMore = false;
                return null;
            }
            String s = names[index];
            index++;
            // With two names, the second call returns the last one and clears hasMore.
            if (index == names.length) {
                hasMore = false;
            }
            return s;
        }

    }

    public class ConnectionBaseInterface {

    }
}
