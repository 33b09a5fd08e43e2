/*
 * Keeps log files in per-day directories under a root directory. Each directory is named with the
 * yyyy-MM-dd format in field a, and its files are named by an integer index plus a suffix. a(long)
 * builds and creates the day directory. e picks the highest-indexed file there, names the next
 * index when that file is longer than d(), and deletes the oldest files beyond e(). b() hands each
 * day directory older than k() to a_2.a. The constructor sets every field through overloaded
 * setters; the prefix, buffer size, roll interval and directory limit are stored and returned here
 * but not used by this class's own logic.
 */
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class h {
  /**
   * Used both to format and to parse directory names, so a(long) and a(File) stay consistent
   * through this one pattern.
   */
  private static SimpleDateFormat a = com.tencent.a.c.b.a("yyyy-MM-dd");
  /**
   * Accepts directories whose name parses as a date after the epoch; b() uses it to find day
   * directories.
   */
  private static FileFilter b_3 = new a();

  private String c = "Tracer.File";

  /**
   * Length in bytes beyond which e starts a new index; the constructor replaces this default.
   */
  private int d = Integer.MAX_VALUE;

  /**
   * Number of files a day directory may hold before e deletes the oldest.
   */
  private int e = Integer.MAX_VALUE;

  private int f = 4096;

  private long g = 10000;

  private File h;

  private int i = 10;

  private String j = ".log";

  private long k = Long.MAX_VALUE;

  private FileFilter l = new b();

  private Comparator m = new c();

  /**
   * Overloads are chosen by argument type: fileSize goes to d through a(int), fileCount to e
   * through b(int), bufferSize to f through c(int), and logDir and maxFileAge go to h and k
   * through c(File) and c(long).
   */
  public h(
      File logDir,
      int fileCount,
      int fileSize,
      int bufferSize,
      String prefix,
      long rollInterval,
      int dirCountLimit,
      String fileSuffix,
      long maxFileAge) {
    this.c(logDir);
    this.b(fileCount);
    this.a(fileSize);
    this.c(bufferSize);
    this.a(prefix);
    this.b(rollInterval);
    this.d(dirCountLimit);
    this.b(fileSuffix);
    this.c(maxFileAge);
  }

  // 以目录名解析日期，失败返回 -1
  public static long a(File file) {
    try {
      return a.parse(file.getName()).getTime();
    } catch (Exception e) {
    }
    return -1;
  }

  private File d(long time) {
    return e(a(time));
  }

  // 取目录中序号最大的日志文件，超长时新建下一个序号，并删除超出数量的旧文件
  private File e(File dir) {
    File[] files = b(dir);
    int rotationSize = 0;
    File ret;
    if (files == null || files.length == 0) {
      // An empty or unreadable directory starts at index 1; the file is only named here, not
      // created.
      ret = new File(dir, "1" + j());
    } else {
      // Sorting by numeric index puts 10.log after 9.log, which a sort by name would not.
      a(files);
      ret = files[files.length - 1];
      // Number of oldest files over the count limit; when it is negative the loop deletes nothing.
      // E.g. 12 files with a limit of 10 delete 2, and 3 if a new file is also being started.
      rotationSize = files.length - e();
      if ((int) ret.length() > d()) {
        // E.g. when 7.log is over the length limit, the next file is 8.log.
        int index = f(ret) + 1;
        ret = new File(dir, index + j());
        rotationSize++;
      }
      for (int i = 0; i < rotationSize; i++) {
        files[i].delete();
      }
    }
    return ret;
  }

  // 以文件名中第一个 '.' 之前的数字为序号，失败返回 -1
  static int f(File file) {
    try {
      String name = file.getName();
      // For 12.log this gives 12; a name without '.' makes substring throw, and a non-numeric
      // prefix makes parseInt throw, and both end in -1.
      String indexStr = name.substring(0, name.indexOf('.'));
      return Integer.parseInt(indexStr);
    } catch (Exception e) {
    }
    return -1;
  }

  public File a() {
    return d(System.currentTimeMillis());
  }

  /**
   * mkdirs runs on each call, and the directory is returned whether or not it already existed.
   */
  public File a(long time) {
    File dir = new File(h(), a.format(time));
    dir.mkdirs();
    return dir;
  }

  public void a(int maxFileLength) {
    this.d = maxFileLength;
  }

  public void a(String filePrefix) {
    this.c = filePrefix;
  }

  public File[] a(File[] files) {
    Arrays.sort(files, m);
    return files;
  }

  public void b() {
    // A directory whose name does not parse never reaches the age test, since filter b_3 accepts
    // only names with a positive date.
    if (h() != null) {
      File[] files = h().listFiles(b_3);
      if (files != null) {
        for (File file : files) {
          long date = a(file);
          if (System.currentTimeMillis() - date > k()) {
            com.tencent.a.c.a_2.a(file);
          }
        }
      }
    }
  }

  public void b(int maxFileCount) {
    this.e = maxFileCount;
  }

  public void b(long rollInterval) {
    this.g = rollInterval;
  }

  public void b(String fileSuffix) {
    this.j = fileSuffix;
  }

  /**
   * listFiles returns null when dir is not a readable directory, and e treats that like an empty
   * directory.
   */
  public File[] b(File dir) {
    return dir.listFiles(l);
  }

  public String c() {
    return c;
  }

  public void c(int bufferSize) {
    this.f = bufferSize;
  }

  public void c(long maxFileAge) {
    this.k = maxFileAge;
  }

  public void c(final File logDir) {
    this.h = logDir;
  }

  public int d() {
    return d;
  }

  public void d(int dirCountLimit) {
    this.i = dirCountLimit;
  }

  public int e() {
    return e;
  }

  public int f() {
    return f;
  }

  public long g() {
    return g;
  }

  public File h() {
    return h;
  }

  public int i() {
    return i;
  }

  public String j() {
    return j;
  }

  public long k() {
    return k;
  }

  static final class a implements FileFilter {
    @Override
    public boolean accept(File file) {
      return file.isDirectory() && a(file) > 0;
    }
  }

  /**
   * Non-static so it can read this instance's suffix through j().
   */
  class b implements FileFilter {
    @Override
    public boolean accept(File file) {
      return file.getName().endsWith(j())
          && f(file) != -1;
    }
  }

  /**
   * Orders files by ascending index from f, so the highest index sorts last.
   */
  class c implements Comparator {
    public int a(File file, File file1) {
      return f(file) - f(file1);
    }

    @Override
    public int compare(Object obj, Object obj1) {
      return a((File) obj, (File) obj1);
    }
  }
}
