package com.list.ontobase.framework.setting;

import com.list.ontobase.framework.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

/**
 * 시스템 설정 파일에 대해서 의존성 없는 Load기능을 제공하는 클래스이다.<br>
 * <p>Ontobase프로젝트에서 시스템 설정을 위한 정보 값을 설정파일로 부터 읽어 들이는 기능을 하고 있다. 
 * 또한, 설정상태 모니터링과 동적 조작이 가능하게 한다.</p>
 */
public abstract class PropUtil extends Properties
{

    private String settingFileName = null;
    private String fileName = null;
    private Reader in = null;

    public PropUtil()
    {
    }

    public PropUtil(String fileName)
    {
        try
        {
            //현재 프로퍼티 파일 위치
            settingFileName = fileName;
            File file = new File(settingFileName);
            this.fileName = file.getName();

            // A path that is missing or not a regular file leaves the properties empty and raises
            // no error.
            if (file.isFile())
            {
                //프로퍼티 파일로 부터 값을 읽어들임.
                in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                super.load(in);//값을 읽어들임.
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (in != null)
            {
                try
                {
                    // The stream is closed here, so the close method later has nothing to release.
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 기존의 Property를 담고있는 객체에 대해서 논리적인 설정 파일로 써주는 역활의 메소드이다.
     * <p>파일에 쓰는 동작은 서브 클래스에서 구현한다.</p>
     * @return true 성공, false 실패
     */
    public abstract boolean changeProperty();

    public String getFileName()
    {
        return settingFileName;
    }

    public String getName()
    {
        return fileName;
    }

    /**
     * String객체에 대해서 공백을 기준으로 1차원 String 배열로 변환을 해주는역활의 메소드이다.
     * <p>해당 String객체는 List형 String 객체(ie. "aaa bbb ccc")들이다.</p>
     * @param name 공백으로 구분된 문자열
     * @return a String[] form
     */
    public String[] getStringArray(String name)
    {
        // For "aaa bbb ccc" the result is {"aaa","bbb","ccc"}.
        List<String> list = StringUtil.blankTokenizer(name);

        String[] result = new String[list.size()];

        for (int index = 0; index < result.length; index++)
        {
            result[index] = list.get(index);
        }
        return result;
    }

    /**
     * 1차원 String배열에 해당된 값을 List형태(ie. "aaa bbb ccc")의 String Type으로 변환해주는 메소드<br>
     * @param values
     * @return a List type string
     */
    public String setValueList(String[] values)
    {
        StringBuffer sb = new StringBuffer();
        for (int idx = 0; idx < values.length; idx++)
        {
            sb.append(values[idx]);
            // A separator follows every item, so {"a","b"} becomes "a b " with a trailing space.
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Close: 이전에 오픈된 스트림이있다면 close하는 메소드이다. Close all streams which were opened previously.
     */
    public void close()
    {
        try
        {
            if (in != null)
            {
                in.close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * <p>Hashmap형태의 정형화된 데이터(key,value)를 출력하는 메소드이다.</p>
     * @return key,value쌍의 정형화된 데이터(null 은 값을 공백으로 치환한다.)
     */
    public HashMap<String, String> getKeyValueData()
    {
        HashMap<String, String> s = new HashMap<String, String>();
        for (Iterator<Object> i = keySet().iterator(); i.hasNext();)
        {
            String k = String.valueOf(i.next());
            // Blank keys are skipped. Keys and values are trimmed, and a missing value becomes "".
            if ("".equals(k.trim()))
            {
                continue;
            }
            s.put(k.trim(), getProperty(k, "").trim());
        }

        return s;
    }

    /**
     * <p>Properties을 기반으로 개별적인 key:value값을 변경을 주는 메소드이다.</p>
     * @param key 설정값에서의 key 값
     * @param setting key,value쌍의 정형화된 데이터
     */
    public void setProperty(String key, Map<String, String> setting)
    {
        // A key that is absent or maps to null leaves the property unchanged.
        if (setting.containsKey(key))
        {
            if (setting.get(key) != null)
            {
                setProperty(key, setting.get(key));
            }
        }
    }

    /**
     * <p>Properties을 기반으로 값을 변경하고 다시 파일로 커밋을 해주는 메서드이다.</p>
     * @param setting key,value쌍의 정형화된 데이터
     */
    public void setKeyValueData(Map<String, String> setting)
    {
        for (String s : setting.keySet())
        {
            if (!"".equals(s.trim()))
            {
                // Blank keys are skipped. A null value goes to Properties.setProperty, whose
                // Hashtable throws on null.
                setProperty(s, setting.get(s));
            }
        }

        //save current property
        changeProperty();
    }

    /**
     * <p>A key of meta information about Ontobase be searched (read).</p>
     * @return
     */
    public HashMap<String, String> getGeneralInfoData()
    {
        HashMap<String, String> s = new HashMap<String, String>();

        String path = "";

        try
        {
            //데몬구성으로 생성될때 설정된 home디렉토리 반환.
            path = new File(System.getProperty(PropInitialize.KEY_ONTOBASE_HOME_DIR)).getCanonicalPath();
            s.put("path", path);

            // This throws NullPointerException if system.ip is unset, and that is not caught.
            s.put("host", get("system.ip").toString());

            // 릴리즈 노트 파일에서 버전 정보를 읽음
            FileInputStream fis;
            String ver = "";

            // The release notes path has a doubled slash ("/license//releaseNotes.txt"); file
            // systems accept this.
            fis = new FileInputStream(System.getProperty(PropInitialize.KEY_ONTOBASE_HOME_DIR) + "/license/" + "/releaseNotes.txt");
            Scanner sca = new Scanner(fis);

            while (sca.hasNext())
            {
                String tmp = sca.nextLine();
                if (tmp.startsWith("[OntoBase"))
                {
                    // The surrounding brackets are stripped, so "[OntoBase x]" gives "OntoBase x".
                    // If no line matches, the version stays "".
                    ver = tmp.substring(1, tmp.length() - 1);
                    break;
                }
            }
            s.put("version", ver);

            // get start date (log directory date)
            File file = new File(path + "/server/bin/ontobase/log");
            DateFormat fm = new SimpleDateFormat("yyyy년 MM월 dd일");

            // lastModified returns 0 for a missing directory, which formats as the epoch date.
            s.put("startDate", fm.format(new Date(file.lastModified())));

            //os info + java version
            s.put("os_name", System.getProperty("os.name"));
            s.put("os_version", System.getProperty("os.version"));
            s.put("java_version", System.getProperty("java.version"));

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * <p>사용할 메모리와 할당 가능한 메모리의 상태를 가져오는 메서드이다.</p>
     * @param gc
     * @return
     */
    public HashMap<String, String> getMemoryInfoData(boolean gc)
    {
        if (gc)
        {
            java.lang.System.gc();
        }

        return getMemoryInfo();
    }

    private HashMap<String, String> getMemoryInfo()
    {
        HashMap<String, String> s = new HashMap<String, String>();
        String os_name = System.getProperty("os.name").toLowerCase();

        /* Linux: /proc/meminfo에서 메모리 정보를 읽음 */
        if (os_name.startsWith("linux"))
        {
            File _file = new File("/proc/meminfo");
            if (_file.exists())
            {
                try
                {
                    BufferedReader br = new BufferedReader(new FileReader(_file));
                    String line = null;

                    while ((line = br.readLine()) != null)
                    {
                        String[] parts = line.split(":");
                        String key = parts[0];
                        if (key.equals("MemTotal"))
                        {
                            // Values are cut by two characters to drop the "kB" unit. The leading
                            // spaces stay, for example "  16384 kB" gives "  16384 ".
                            s.put("memTotal", parts[1].substring(0, parts[1].length() - 2));
                        }
                        else if (key.equals("MemFree"))
                        {
                            s.put("memFree", parts[1].substring(0, parts[1].length() - 2));
                        }
                        else if (key.equals("Active"))
                        {
                            s.put("activeTotal", parts[1].substring(0, parts[1].length() - 2));
                        }
                        else if (key.equals("Inactive"))
                        {
                            // "Inactive" is stored under activeFree.
                            s.put("activeFree", parts[1].substring(0, parts[1].length() - 2));
                        }
                        else if (key.equals("SwapTotal"))
                        {
                            s.put("swapTotal", parts[1].substring(0, parts[1].length() - 2));
                        }
                        else if (key.equals("SwapFree"))
                        {
                            s.put("swapFree", parts[1].substring(0, parts[1].length() - 2));
                        }
                    }
                    if (br != null)
                    {
                        br.close();
                    }
                } catch (IOException e)
                {
                }
            }
        }
        /* Windows: systeminfo.exe 출력에서 메모리 정보를 읽음 */
        else if (os_name.startsWith("windows"))
        {
            try
            {
                Process process = Runtime.getRuntime().exec("systeminfo.exe");
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "euc-kr"));

                String output = null;
                String[] values = new String[5];
                int i = 0;
                while ((output = br.readLine()) != null)
                {
                    // indexOf(...) > 0 only matches lines where "메모리" does not start the line. The
                    // output is decoded as euc-kr to match a Korean-locale systeminfo.
                    if (output.indexOf("메모리") > 0)
                    {
                        output = output.replaceAll("\\p{Space}", "");
                        output = output.replaceAll(",", "");
                        // The text between the last ':' and the last 'M' is kept. For
                        // "총실제메모리:8,192MB" this gives "8192". A line without 'M' throws
                        // StringIndexOutOfBoundsException.
                        output = output.substring(output.lastIndexOf(':') + 1, output.lastIndexOf('M'));
                        // More than five matching lines overflow the values array.
                        values[i] = output;
                        i = i + 1;
                    }
                }
                if (br != null)
                {
                    br.close();
                }

                // Only the first four matches are used, in the order systeminfo prints them; no
                // swap figures are reported on Windows.
                s.put("memTotal", values[0]);
                s.put("memFree", values[1]);
                s.put("activeTotal", values[2]);
                s.put("activeFree", values[3]);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return s;
        }

        // Any OS other than Linux or Windows gets an empty map.
        return s;
    }
}
