/*
 * Static helpers that wrap java.io.File to create, delete and rename files and folders. The four
 * action methods return true unless the underlying File call reports failure, and is_file_exist
 * reports whether a path exists.
 */
package cn.ALLERO;

import java.io.File;

/*文件目录管理*/
public class IMYMEDIA_FILESYS
{
	/**
	 * Returns true when the folder already exists; mkdirs also creates any missing parent folders.
	 */
	public static boolean create_dir(String a_pchDirName)
	{
		boolean w_bActionSuccess = true;
	
		File fileobj = new File(a_pchDirName);
		if (!fileobj.exists())
			w_bActionSuccess = fileobj.mkdirs();
		
		return w_bActionSuccess;
	}
	
	/**
	 * Returns true when the file does not exist.
	 */
	public static boolean delete_file(String a_pchFileName)
	{
		boolean w_bActionSuccess = true;
	
		File fileobj = new File(a_pchFileName);
		if (fileobj.exists())
			w_bActionSuccess = fileobj.delete();
		
		return w_bActionSuccess;
	}
	
	/**
	 * Deletes only the entries directly inside the folder and keeps the folder itself. It returns
	 * true whatever each delete reports, and leaves a path that is not a folder alone.
	 */
	public static boolean delete_dir(String a_pchDirName)
	{
		boolean w_bActionSuccess = true;
	
		File filepath = new File(a_pchDirName);
		if (filepath.isDirectory())
		{
			File[] files = filepath.listFiles();
			for(int i = 0; i < files.length; i++)
			{
	   	       	File delfile = files[i];
	   	       	delfile.delete();
		    }
		}
		return w_bActionSuccess;
	}
	
	/**
	 * Returns true when the source does not exist.
	 */
	public static boolean rename_file(String a_pchOldName,String a_pchNewName)
	{
		boolean w_bActionSuccess = true;
	
		File fileobj = new File(a_pchOldName);
		if (fileobj.exists())
		{
			File filedesobj = new File(a_pchNewName);
			w_bActionSuccess = fileobj.renameTo(filedesobj);
		}
		return w_bActionSuccess;
	}
	
	public static boolean is_file_exist(String a_pchFileName)
	{
		File fileobj = new File(a_pchFileName);
		return fileobj.exists();
	}
}
