/*
 * Describes an HDFS upload target: a name service, a user, a port and a set of nodes, each paired
 * with an RPC address. The constructor requires every argument to be non-blank. It splits the
 * comma-separated node and address lists and pairs them by position into addressMap, so
 * getNodeRpcAddress can look up a node's address.
 */
package com.rallavex.bcs.db.engine.model.file.server;

import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HDFSUploadServerConfig extends UploadServerConfig {

	private final String nameServices;
	private final List<String> nodes;
	private final List<String> nodesRpcAddress;
	private final String user;
	private final String port;
	private final Map<String, String> addressMap = Maps.newHashMap();

	public HDFSUploadServerConfig(String nameServices, String nodes, String nodesRpcAddress, String user, String port) {
		if (StringUtils.isBlank(nameServices)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (StringUtils.isBlank(nodes)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (StringUtils.isBlank(nodesRpcAddress)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (StringUtils.isBlank(user)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (StringUtils.isBlank(port)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Splitting is on bare commas without trimming, so "a, b" yields a node " b" with a
		// leading space. String.split drops trailing empty pieces, so "a,b," gives two nodes.
		String[] nodesArray = nodes.split(",");
		String[] nodesRpcAddressArray = nodesRpcAddress.split(",");
		// The lists must pair one to one: nodes "n1,n2" with the single address "r1" fails here.
		if (nodesArray.length != nodesRpcAddressArray.length) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.nameServices = nameServices;
		this.user = user;
		this.port = port;
		this.nodes = Arrays.asList(nodesArray);
		this.nodesRpcAddress = Arrays.asList(nodesRpcAddressArray);
		// Pairs are made by index. A node listed twice keeps the address of its last occurrence,
		// while getNodes still returns it twice.
		for (int i = 0; i < nodesArray.length; i++) {
			addressMap.put(nodesArray[i], nodesRpcAddressArray[i]);
		}
	}

	@Override
	public UploadTypeEnum uploadType() {
		return UploadTypeEnum.HDFS;
	}


	public String getNodesString() {
		return StringUtils.join(nodes, ",");
	}

	public String getNodeRpcAddress(String node) {
		// Returns null for a node that was not in the constructor's list.
		return addressMap.get(node);
	}

	public String getNameServices() {
		return nameServices;
	}

	public List<String> getNodes() {
		return nodes;
	}

	public List<String> getNodesRpcAddress() {
		return nodesRpcAddress;
	}

	public String getUser() {
		return user;
	}

	public String getPort() {
		return port;
	}

	public Map<String, String> getAddressMap() {
		return addressMap;
	}
}
