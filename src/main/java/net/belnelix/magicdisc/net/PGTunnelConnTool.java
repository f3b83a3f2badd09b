/*
 * Opens and closes three tunnel mappings to one peer through pgJniTunnel, named HTTP, HTTP2 and
 * socket, each built from the local IP, ports, protocol and encryption values held in one
 * PeergineConnEntity. conn() attempts only the mappings whose flag is not yet set, pausing
 * sleepTime ms before each attempt, and returns true only when all three are up, so calling it
 * again retries just the ones that failed. delete() removes all three mappings and clears their
 * flags.
 */
package net.belnelix.magicdisc.net;

import android.os.SystemClock;

import com.litesuits.android.log.Log;
import com.peergine.tunnel.android.pgJniTunnel;

import net.belnelix.magicdisc.entity.PeergineConnEntity;

public class PGTunnelConnTool {

	private PeergineConnEntity connEntity;
	/**
	 * Per-mapping success flags, set by conn() and cleared by the delete methods whatever
	 * ConnectDelete returns.
	 */
	private boolean isHttpConn;
	private boolean isHttp2Conn;
	private boolean isSocketConn;
	/**
	 * Pause in ms before each ConnectAdd, so a conn() with nothing yet connected waits 3 × 360 =
	 * 1080 ms in total.
	 */
	private final int sleepTime = 360;

	public PGTunnelConnTool(PeergineConnEntity entity) {
		this.connEntity = entity;
	}

	/**
	 * Address of the local client end of the HTTP mapping, as IP and port.
	 */
	public String getHttpIp(){
		return connEntity.sLocalIP + ":" + connEntity.sHttpClientPort;
	}

	public PeergineConnEntity getPeerginEntity() {
		return connEntity;
	}

	//使用PeerID连接设备
	public boolean conn() {
		connHttp();
		connHttp2();
		connSocket();
		Log.i("pgTunnel", "isHttpConn= "+isHttpConn+",isHttp2Conn= "+isHttp2Conn + ",isSocketConn= "+isSocketConn);
		// All three must be up; a single failure makes conn() return false while the mappings that
		// did succeed stay open.
		return isHttpConn && isHttp2Conn && isSocketConn;
	}

	//添加客户端连接，已连接则跳过
	private void connHttp() {
		if(isHttpConn){
			return;
		}
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" + connEntity.sHttpListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" + connEntity.sHttpClientPort;
		int iType = connEntity.iHttpType;//传输协议
		int iEncrypt = connEntity.iHttpEncrypt;//传输加密

		//连接前短暂等待
		SystemClock.sleep(sleepTime);

		isHttpConn = connectAdd(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
	}


	private void connHttp2() {
		if(isHttp2Conn){
			return;
		}
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" + connEntity.sHttp2ListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" + connEntity.sHttp2ClientPort;
		int iType = connEntity.iHttp2Type;//传输协议
		int iEncrypt = connEntity.iHttp2Encrypt;//传输加密

		//连接前短暂等待
		SystemClock.sleep(sleepTime);

		isHttp2Conn = connectAdd(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
	}

	private void connSocket() {
		if(isSocketConn){
			return;
		}
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" + connEntity.sSocketListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" + connEntity.sSocketClientPort;
		int iType = connEntity.iSocketType;//传输协议
		int iEncrypt = connEntity.iSocketEncrypt;//传输加密

		//连接前短暂等待
		SystemClock.sleep(sleepTime);

		isSocketConn = connectAdd(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
	}

    /**
     *
     * @param sPeerID 对端PeerID
     * @param sListenAddr 监听地址
     * @param sClientAddr 客户端注册地址
     * @param iType 传输协议
     * @param iEncrypt 传输加密
     * @return 是否连接成功
     */
	private boolean connectAdd(String sPeerID, String sListenAddr, String sClientAddr, int iType, int iEncrypt) {
		int iError;
		boolean isConn = false;
		pgJniTunnel.OutClientAddr outClientAddr = new pgJniTunnel.OutClientAddr();
		// Success needs both calls to return 0: ConnectAdd creates the mapping, then ConnectQuery
		// with the same peer, type, encryption and listen address confirms it; if ConnectAdd fails
		// the query is skipped.
		iError = pgJniTunnel.ConnectAdd("", sPeerID, iType, iEncrypt, sListenAddr, sClientAddr, outClientAddr);
		if(iError != 0) {
			Log.i("pgTunnel", "ConnectAdd, iError=" + iError);
		}
		else {
			Log.i("pgTunnel", "sClientAddr="+outClientAddr.sClientAddr+"，Connect success");
		}

		if (iError == 0) {//创建成功
			//查询客户端地址
			pgJniTunnel.OutClientAddr outClientAddr2 = new pgJniTunnel.OutClientAddr();
			iError = pgJniTunnel.ConnectQuery(sPeerID, iType, iEncrypt, sListenAddr, outClientAddr2);
			if(iError != 0) {
				Log.i("pgTunnel", "ConnectQuery, iError=" + iError);
			}
			else {
				Log.i("pgTunnel", "ConnectQuery, sClientAddr="+outClientAddr2.sClientAddr);
			}
			if(iError == 0) {
				isConn = true;
			}
		}
		return isConn;
	}

	//断开连接
	public void delete() {
		deleteHttp();
		deleteHttp2();
		deleteSocket();
	}

	public void deleteHttp() {
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" +connEntity.sHttpListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" +connEntity.sHttpClientPort;
		int iType = connEntity.iHttpType;
		int iEncrypt = connEntity.iHttpEncrypt;
		connectDelete(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
        // The flag is cleared even if ConnectDelete failed, so the next conn() will call
        // ConnectAdd for this mapping again.
        isHttpConn = false;
	}


	public void deleteHttp2() {
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" +connEntity.sHttp2ListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" +connEntity.sHttp2ClientPort;
		int iType = connEntity.iHttp2Type;
		int iEncrypt = connEntity.iHttp2Encrypt;
		connectDelete(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
        isHttp2Conn = false;
	}

	public void deleteSocket() {
		String sPeerID = connEntity.sPeerID;
		String sListenAddr = connEntity.sLocalIP + ":" +connEntity.sSocketListenPort;
		String sClientAddr = connEntity.sLocalIP + ":" +connEntity.sSocketClientPort;
		int iType = connEntity.iSocketType;
		int iEncrypt = connEntity.iSocketEncrypt;
		connectDelete(sPeerID, sListenAddr, sClientAddr, iType, iEncrypt);
        isSocketConn = false;
	}

    /**
     *
     * @param sPeerID 对端PeerID
     * @param sListenAddr 监听地址
     * @param sClientAddr 客户端注册地址
     * @param iType 传输协议
     * @param iEncrypt 传输加密
     */
	private void connectDelete(String sPeerID, String sListenAddr, String sClientAddr, int iType, int iEncrypt) {
		int iError;
		// The ConnectDelete result and the query after it are only logged; the caller learns
		// nothing from them.
		iError = pgJniTunnel.ConnectDelete("", sPeerID, iType, iEncrypt, sListenAddr, sClientAddr);
		if(iError != 0) {
			Log.i("pgTunnel", "ConnectDelete, iError=" + iError);
		}
		else {
			Log.i("pgTunnel", "No connect");
		}

		//查询客户端地址
		pgJniTunnel.OutClientAddr outClientAddr = new pgJniTunnel.OutClientAddr();
		iError = pgJniTunnel.ConnectQuery(sPeerID, iType, iEncrypt, sListenAddr, outClientAddr);
		if(iError != 0) {
			Log.i("pgTunnel", "ConnectQuery, iError=" + iError);
		}
		else {
			Log.i("pgTunnel", "ConnectQuery, sClientAddr="+outClientAddr.sClientAddr);
		}
	}
}
