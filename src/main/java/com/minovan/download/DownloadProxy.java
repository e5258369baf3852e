/*
 * Keeps one plugin's files current on local storage. The constructor reads version.txt from the
 * plugin directory, then synchronously fetches the remote JSON description from the entry's
 * versionUrl. prepare compares the two and either completes at once or calls onStart; the listener
 * is then expected to call update. update downloads and unpacks the zip and records the new
 * version. version.txt holds "id:version;" pairs for every plugin sharing that directory.
 */
package com.minovan.download;

import android.content.Context;
import android.util.Log;

import com.minovan.util.FileUtil;
import com.minovan.util.PluginConfig;
import com.minovan.util.PluginConfig.PluginEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadProxy {
	private Context context = null;

	private String pluginId;
	private int size;
	private String url;
	
	/**
	 * This keeps its initial empty literal unless loadVersions found an entry for this plugin id.
	 */
	private String localVersion = "";
	/**
	 * The remote version stays null when the request fails, returns a non-200 status, or names
	 * another id.
	 */
	private String version;
	
	/**
	 * Every pair read from version.txt is kept, so saving rewrites other plugins' entries along
	 * with this one.
	 */
	Map<String,String> versions = new HashMap<String,String>();
	
	private boolean checked = true;
	
	public DownloadProxy(Context context, String id) {
		this.context = context;
		this.pluginId = id;
		loadVersions();
		
		// The constructor blocks until this request finishes or fails.
		fetchInfo();
	}

	private void fetchInfo(){
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
        HttpGet httpGet = new HttpGet(PluginConfig.getInstance().getEntry(pluginId).versionUrl);  
            
        try{             
            HttpResponse response = httpClient.execute(httpGet);  
            int statusNum = response.getStatusLine().getStatusCode(); 
            if (statusNum == HttpStatus.SC_OK) 
			{  
            	System.out.println("get information " + statusNum);
            	
                HttpEntity entity = response.getEntity();
                
                String result = EntityUtils.toString(entity);
                JSONTokener jsonTokener = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
 
                String strId = jsonObject.getString("id");
            	// size and zipurl are taken before the id check, so they survive an id mismatch
            	// while version stays null.
            	size = jsonObject.getInt("size");  
            	url = jsonObject.getString("zipurl");
            	
            	if (!strId.equalsIgnoreCase(pluginId))
            		return;
            	
            	version = jsonObject.getString("version");
    				
            }else{  
            	String result = "statusNum: " + statusNum; 
            }   
        }catch(Exception e){//捕获异常  
        	System.out.println(e);

        }finally{
        	 httpClient.getConnectionManager().shutdown(); //关闭连接  
        }
	}
	
	/**
	 * Names in the config's fileList are relative to the plugin directory; files that are already
	 * missing are skipped.
	 */
	private void deleteFiles() {
		PluginEntry config = PluginConfig.getInstance().getEntry(pluginId);
		String files[] = config.fileList;
		String nativePath = this.getPluginDir();
		for(int i = 0; i < files.length; i++) {
			File file = new File(nativePath + files[i]);
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * An empty fileList makes this return true.
	 */
	private boolean filesExist() {
		PluginEntry config = PluginConfig.getInstance().getEntry(pluginId);
		String files[] = config.fileList;
		String nativePath = this.getPluginDir();
		for(int i = 0; i < files.length; i++) {
			File file = new File(nativePath + files[i]);
			if(!file.exists())
				return false;
		}
		return true;
	}
	
	private File getPluginsDir() {
		return FileUtil.getSubDir(FileUtil.getBaseDir(this.context), "plugins");
	}
	
	/**
	 * The current files are kept only when a local version exists, the remote one is unknown or
	 * equal ignoring case, and every listed file is present. Otherwise the listed files are
	 * deleted as a side effect, so local 1.2 against remote 1.3 removes them and returns true.
	 */
	public boolean needsUpdate() {
		boolean bNeed = true;
		if (localVersion != "" && (version == null || localVersion.equalsIgnoreCase(version)) && filesExist())
		{
			bNeed = false;
		}
		else
		{
			deleteFiles();
		    bNeed = true;
		}
		return bNeed;
	}

	public String getPluginDir() {
		return FileUtil.getPluginPath(context, pluginId);
	}

	public int getSize() {
		return size;
	}
	
	/**
	 * Streams the zip to <pluginDir><id>.zip, unpacks each file entry into the plugin directory,
	 * then deletes the zip. Any exception ends in onError and a false result. onComplete fires
	 * before update records the new version.
	 */
	public boolean download(DownloadListener listener) {
		boolean bResult = false;
		try {
			
			Log.i(this.getClass().getSimpleName(), ""+this.url);
			URL url2Connect = new URL(this.url);
			HttpURLConnection con = (HttpURLConnection) url2Connect.openConnection();  
			String dstDir = getPluginDir();
			String tempPath = dstDir + this.pluginId + ".zip";
			InputStream reader = con.getInputStream();
			
			File file2Write = new File(tempPath);
			if (file2Write.isFile() && file2Write.exists()) {  
				file2Write.delete();
				file2Write = new File(tempPath);
			}
	        
	        File dirFile = new File(dstDir + this.pluginId + File.separator);
	        if(!dirFile.exists())
	        {
	            dirFile.mkdirs();
	        }
	        file2Write.createNewFile();
	        
	        byte[] buffer = new byte[4096];

	        OutputStream writer = new FileOutputStream(file2Write);

	        int count;
	        while ((count = reader.read(buffer)) != -1) {
	        	// The listener receives each chunk's byte count, not a running total: a
	        	// 10,000-byte body read in full buffers gives 4096, 4096 and 1808.
	        	listener.onProgress(count);
	            writer.write(buffer, 0, count);  
	        }
	        writer.flush();  
	        writer.close(); 
	        reader.close();
	        con.disconnect();
	       
	        // 解压zip  	        
	        ZipFile zipFile = new ZipFile(tempPath);
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();

	        while (entries.hasMoreElements()) {

	            ZipEntry entry = entries.nextElement();

	            if (!entry.isDirectory()) {
	            	InputStream istream = zipFile.getInputStream(entry);
	            	String filename = entry.getName();
	            	int posStart = filename.lastIndexOf("/");
	            	// Entry paths are flattened, so lib/x/a.so becomes <pluginDir>a.so and
	            	// same-named entries in different folders overwrite each other.
	            	filename = filename.substring(posStart+1);	            	
	                File f = new File(getPluginDir()+ filename);
	                OutputStream ostream = new FileOutputStream(f);
	                byte[] buf = new byte[1024 * 1024];
	                int len = 0;
	                len = istream.read(buf);

	                while (len != -1) {
	                    ostream.write(buf, 0, len);
	                    len = istream.read(buf);
	                }
	                ostream.close();
 
	                istream.close();
	            }
	        }
	        zipFile.close();
	        File removedTempFile = new File(tempPath);
	        removedTempFile.delete();
	        bResult = true;

	        listener.onComplete();
		} catch (Exception e) { 
			e.printStackTrace();
			listener.onError();
		}
		return bResult;
	}
	
	/**
	 * This never downloads by itself. It completes at once when no update is needed, and calls
	 * onStart only when free space exceeds the remote size. Otherwise it only logs and makes no
	 * listener callback.
	 */
	public void prepare(DownloadListener listener) {
		
        if (!needsUpdate()){
        
        	listener.onComplete();
        	return;
        }
		long nFreeDisk = FileUtil.getFreeSpace(getPluginsDir().getAbsolutePath());
		if(nFreeDisk > size)
		{
				listener.onStart();
		}
		else
		{
			Log.d("DownloadProxy", "磁盘空间不足！");
		}
	}
	/**
	 * A failed download leaves version.txt and localVersion unchanged.
	 */
	public void update(DownloadListener listener) {
		if (!download(listener))
			return;
		
		recordVersion();
		saveVersions();
		
		localVersion = version;
	}
	
	/**
	 * Pieces without exactly one colon are ignored, and a read failure is only printed, which can
	 * leave the map partly filled.
	 */
	private void loadVersions() {
		File verFile = new File(getPluginDir() + "version.txt");
		if(verFile.exists())
		{							
			try {
				FileInputStream in = new FileInputStream(verFile);
				int length = in.available();  
	            byte [] buffer = new byte[length];  
	            in.read(buffer); 
	            
	            String content = EncodingUtils.getString(buffer, "UTF-8");  
	            in.close();
	            if(content != null && content != "")
	            {
	            	String[] vers = content.split(";");
	            	for(int i = 0; i < vers.length; i++)
	            	{
	            		String[] pair = vers[i].split(":");
	            		if(pair.length == 2)
	            		{
	            			versions.put(pair[0], pair[1]);
	            			if(pair[0].equalsIgnoreCase(pluginId))
	            			{
	            				localVersion = pair[1];
	            			}
	            		}
	            	}
	            }
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the whole map in the format loadVersions parses; a failure is only printed.
	 */
	private void saveVersions() {
		File verFile = new File(getPluginDir() + "version.txt");
		StringBuilder string = new StringBuilder();
		for(String key : versions.keySet()) 
		{
			String value = versions.get(key);
			string.append(key);
			string.append(":");
			string.append(value);
			string.append(";");
		}
		
		try {
			FileOutputStream out = new FileOutputStream(verFile);
			out.write(string.toString().getBytes());
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the in-memory map only; saveVersions persists it.
	 */
	public void recordVersion() {
		versions.remove(pluginId);
		versions.put(pluginId, this.version);
	}
}
