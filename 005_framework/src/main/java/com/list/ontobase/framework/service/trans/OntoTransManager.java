package com.list.ontobase.framework.service.trans;

import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropInitialize;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * OntoTrans라이브러리를 동적 런타임시 로딩하여 TransEngine을 최초 수행 모듈이다.<br>
 * 데이터 변환(지식 파일 생성) 엔진인 OntoTrans와 OntoBase의 서버 동작중에 실제 연결 구성을 담고 있다.<br>
 * OntoTrans는 독립적인 구조가 아니고 OntoBase에 결합되어 동작하게 된다.<br>
 * 또한, 지식베이스를 변환해야하는 구조인 경우는 이 클래스를 하나의 서비스 컴포넌트로 추가하면 된다.<br>
 * 지식베이스를 변환해야하는 구조가 아닌 경우는 이 클래스를 화면에서 호출해서 컨트롤 가능하다.
 */
public class OntoTransManager {

	private String serviceName;
	private String storeName;
	private TransProp prop;
	private String transConfFilePath;
	private String outputPath;

	/**
	 * 변환(transformation)을 수행하지 않을지 여부<br>
	 * 변환에 사용할 이름이 설정되지 않은 경우 OntoTrans를 수행하지 않음.
	 */
	private boolean skip = false;

	/**
	 * Construction reads the trans settings at once, so a missing use-trans name turns every later
	 * generate call into a logged no-op.
	 */
	public OntoTransManager(String serviceName, String storeName)
	{
		this.serviceName = serviceName;
		this.storeName = storeName;
		init();
	}

	//initialize variable
	private void init()
	{
		prop = TransProp.getInstance(serviceName, storeName);

		String transName = prop.getUseTransName();
		// 프로퍼티설정에서 변환에 사용할 이름을 찾음 
		if(transName == null)
		{	// OntoTrans기능 OFF 설정
			// With skip set, transConfFilePath and outputPath stay null; generate must not use
			// them on this path.
			skip = true;
		}
		else
		{	// OntoTrans기능 ON 설정
			// 템플릿 파일 명 지정
			transConfFilePath = "setting.properties";
			// The output goes into the store's doc/insert directory under the store home.
			outputPath = PropInitialize.getInstance().getDocInsertPath(serviceName, storeName);
		}
	}

	//return absolute path
	private String getAbsolutePath(String path)
	{
		return new File(path).getAbsolutePath();
	}

	/**
	 * <p>OntoTrans프로젝트를 연결하여 동작을 수행하는 메소드 이다. (Trasnsform 및 지식베이스 생성을 수행한다.)</p>
	 * @param isFullBuild {@link Boolean}
	 * @throws Exception
	 */
	public void generate(boolean isFullBuild) throws Exception
	{
		// A skipped manager only logs a warning and returns normally; callers get no exception.
		if(!skip)
		{
			Class<?> ontoTransClass = null;
			Object obj = null;
			try
			{
				//execute full build
				ontoTransClass = Class.forName("com.list.ontotrans.service.TransManager");
				obj = ontoTransClass.newInstance();

				// The home directory is a plain string concatenation, so the root path must end
				// with a separator.
				String homeDir = prop.getTransRootpath(serviceName, storeName) + prop.getUseTransName();
				Method method = obj.getClass().getMethod("executeOntoTrans", String.class, String.class, String.class, boolean.class);
				// The last argument is always true, so isFullBuild has no effect on the call.
				method.invoke(obj, getAbsolutePath(homeDir), transConfFilePath, outputPath, true);
			}
			catch (ClassNotFoundException e)
			{
				// Only a missing class is wrapped; failures inside executeOntoTrans come out as
				// InvocationTargetException, with the real cause inside.
				throw new OntoException("OntoTrans가 설치되어 있지 않습니다.", e);
			}
			catch(InvocationTargetException ite)
			{
				throw ite;
			}
			catch(Exception e) {
				throw e;
			}
			finally
			{
				ontoTransClass = null;
				obj = null;
				// A GC is requested after every run, whether it succeeds or fails.
				java.lang.System.gc();
			}
		}
		else
		{
			FileLogFactory.getInstance().getSystemLogger().warn("변환 작업을 시도하지 않습니다. ");
		}

	}
}
