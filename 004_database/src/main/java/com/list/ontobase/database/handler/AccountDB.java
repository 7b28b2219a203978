package com.list.ontobase.database.handler;

import com.list.ontobase.database.entity.Account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method ends with commit on the caller's connection, or with rollback on a failed write.
 * Anything the caller had pending on conn is ended with it. The connection stays open; only
 * statements and result sets are closed here.
 */
public class AccountDB {
	
	/**
	 * UserID, Password 로 로그인 처리한다. 
	 * @param conn Connection
	 * @param userID String, 유저 아이디
	 * @param password String, 패스워드
	 * @return boolean 로그인 결과 (true: success, false: fail)
	 */
	public boolean login(Connection conn, String userID, String password) throws SQLException{
		Account account = null;
		account = this.getAccountInfo(conn, userID);

		if(account == null){
			return false;
		}
		
		// Surrounding whitespace is ignored on both sides, so " abc " matches a stored "abc". Both
		// the given and the stored password must be non-null.
		if(!password.trim().equals(account.getPassword().trim())){
			return false;
		}
		
		return true;
	}
	
	/**
	 * UserID, Password 로 업무 처리
	 * @param conn Connection
	 * @param userID String, 유저 아이디
	 * @param password String, 패스워드
	 * @return Account, 계정 정보 
	 */
	public Account loginProc(Connection conn, String userID, String password) throws SQLException{
		Account account = null;
		account = this.getAccountInfo(conn, userID);
		
		if(account == null) return null;
		
		if(!password.trim().equals(account.getPassword().trim())) return null;
		else return account;
	}		
	
	/**
	 * 모든 사용자 계정 정보를 조회한다. 
	 * @param conn Connection
	 * @return Account[] 사용자 계정 Array
	 */
	public Account[] getAllAcountList(Connection conn) throws SQLException{
		
		Account[] accountList = null;
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		List<Account> list = new ArrayList<Account>();
		try{
			
			psmt = conn.prepareStatement(
				" SELECT * FROM ACCOUNT "
			);
			
			rs = psmt.executeQuery();
			while(rs.next()){
				Account account = new Account();
				account.setAccount_id(rs.getString("ACCOUNT_ID"));
				account.setName(rs.getString("NAME"));
				// PASSWORD is read as raw bytes and decoded with the platform default charset.
				// Writer and reader must run with the same default charset for values to compare
				// equal.
				account.setPassword(new String(rs.getBytes("PASSWORD")));
				account.setDesc(rs.getString("DESCRIPTION"));
				account.setCreate_time(rs.getTimestamp("CREATE_TIME"));
				
				list.add(account);
			}
			conn.commit();
		}catch(SQLException e){
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		
		// Returns null, not an empty array, when the table has no rows; callers must check for
		// null.
		if(list.size() > 0){
			accountList = new Account[list.size()];
			for(int idx=0; idx < list.size(); idx++){
				accountList[idx] = list.get(idx);
			}
			return accountList;
		}else{
			return accountList;
		}								
	}
	
	/**
	 * 특정 사용자 계정 정보를 조회한다. 
	 * @param conn Connection
	 * @param accountID String, 유저 아이디
	 * @return Account, 사용자 계정 정보
	 */
	public Account getAccountInfo(Connection conn, String accountID) throws SQLException{
		Account account = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			psmt = conn.prepareStatement(
				" SELECT * FROM ACCOUNT WHERE ACCOUNT_ID=? "
			);
			psmt.setString(1, accountID);
			
			rs = psmt.executeQuery();
			// If several rows share the id, the last one wins. addAccount refuses duplicate ids so
			// that one row is expected.
			while(rs.next()){
				account = new Account();
				account.setAccount_id(rs.getString("ACCOUNT_ID"));
				account.setName(rs.getString("NAME"));
				account.setPassword(new String(rs.getBytes("PASSWORD")));
				account.setDesc(rs.getString("DESCRIPTION"));
				account.setCreate_time(rs.getTimestamp("CREATE_TIME"));
			}
			conn.commit();
		}catch(SQLException e){
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		
		return account;
	}

	/**
	 * 사용자 계정을 새로 추가한다. 
	 * @param conn Connection
	 * @param account Account
	 * @return boolean (true: success, false: fail)
	 */
	public boolean addAccount(Connection conn, Account account) throws SQLException{
		
		PreparedStatement psmt = null;
		boolean result = false;
		try{
			// A duplicate id is raised as an SQLException, so the catch rolls back and rethrows.
			// The method returns true or throws, never false.
			Account duplicateAccount = this.getAccountInfo(conn, account.getAccount_id());
			if(duplicateAccount != null){
				throw new SQLException("The account id is duplicate.");
			}
			
			psmt = conn.prepareStatement(
				"  INSERT INTO ACCOUNT  ( ACCOUNT_ID, NAME, PASSWORD, DESCRIPTION, CREATE_TIME)  VALUES(?,?,?,?,CURRENT_TIMESTAMP) "
			);
			psmt.setString(1, account.getAccount_id());
			psmt.setString(2, account.getName());
			// Stored untrimmed here, while modifyAccount trims. login trims both sides, so either
			// form still matches.
			psmt.setBytes(3, account.getPassword().getBytes());
			psmt.setString(4, account.getDesc());
			
			psmt.execute();
			result = true;
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
				
		return result;
	}
	
	/**
	 * 사용자 계정 정보를 수정한다. 
	 * @param conn Connection
	 * @param accountID String, 유저 아이디
	 * @param name String, 이름
	 * @param password String, 비밀번호
	 * @param desc String, 설명
	 * @return boolean (true: success, false: fail)
	 */
	public boolean modifyAccount(Connection conn, String accountID, String name, String password, String desc) throws SQLException{
		PreparedStatement psmt = null;
		boolean result = false;
		try{
			// A missing account is raised as an SQLException rather than returned as false.
			Account account = this.getAccountInfo(conn, accountID);
			if(account == null){
				throw new SQLException("The account is not exist.");
			}
			
			psmt = conn.prepareStatement(
				" UPDATE ACCOUNT SET NAME=?, PASSWORD=?, DESCRIPTION=? WHERE ACCOUNT_ID=? "
			);
			psmt.setString(1, name);
			psmt.setBytes(2, password.trim().getBytes());
			psmt.setString(3, desc);
			psmt.setString(4, account.getAccount_id());
			
			psmt.execute();
			result = true;
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
		
		return result;
	}
	
	/**
	 * 사용자 계정을 삭제한다. 
	 * @param conn Connection
	 * @param accountID String, 유저 아이디
	 * @return boolean (true: success, false: fail)
	 */
	public boolean removeAccount(Connection conn, String accountID) throws SQLException{
		PreparedStatement psmt = null;
		boolean result = false;
		try{
			Account account = this.getAccountInfo(conn, accountID);
			if(account == null){
				throw new SQLException("The account is not exist.");
			}
			
			psmt = conn.prepareStatement(
				" DELETE FROM ACCOUNT WHERE ACCOUNT_ID=? "
			);
			psmt.setString(1, accountID);
									
			psmt.execute();
			result = true;
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			if(psmt != null) psmt.close();
		}
		return result;
	}
}
