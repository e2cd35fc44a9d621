# Message Queuing of the host -HostName (this machine when none is given), read over a CIM session
# with the account -UserName (password in APM_PS_PASSWORD), printed as the MSMQ monitor's data:
# the counters of Win32_PerfFormattedData_MSMQ_MSMQService as "label=value" lines, then the table
# "Microsoft Message Queue Services" (the MSMQ and MSMQTriggers services of Win32_Service, a
# stopped one unavailable) and the table "Microsoft Message Queue Stats" (each queue of
# Win32_PerfFormattedData_MSMQ_MSMQQueue), columns separated by a tab and "|".
# A host without the MSMQ service prints PowerShell's "Cannot find any service" error, any other
# failure "Error :" and its message, between <--ErrorStarts--> and <--ErrorEnds-->.
param(
    [string]$HostName,
    [string]$UserName
)
try {
    $session = @{ ErrorAction = 'Stop' }
    if ($HostName) { $session.ComputerName = $HostName }
    if ($UserName) {
        $secure = ConvertTo-SecureString $env:APM_PS_PASSWORD -AsPlainText -Force
        $session.Credential = New-Object System.Management.Automation.PSCredential($UserName, $secure)
    }
    $cim = New-CimSession @session
    try {
        $services = @(Get-CimInstance -CimSession $cim -ClassName Win32_Service -Filter "Name like 'MSMQ%'" -ErrorAction Stop)
        if (-not ($services | Where-Object { $_.Name -eq 'MSMQ' })) {
            Write-Output "<--ErrorStarts-->Cannot find any service with service name 'MSMQ'.<--ErrorEnds-->"
            return
        }
        $counters = [ordered]@{
            IncomingMessagesPersec    = 'Incoming Messages/sec'
            OutgoingMessagesPersec    = 'Outgoing Messages/sec'
            IncomingMulticastSessions = 'Incoming Multicast Sessions'
            OutgoingMulticastSessions = 'Outgoing Multicast Sessions'
            IPSessions                = 'IP Sessions'
            MSMQIncomingMessages      = 'MSMQ Incoming Messages'
            MSMQOutgoingMessages      = 'MSMQ Outgoing Messages'
            OutgoingHTTPSessions      = 'Outgoing HTTP Sessions'
            Sessions                  = 'Sessions'
            Totalbytesinallqueues     = 'Total bytes in all Queues'
            Totalmessagesinallqueues  = 'Total messages in all Queues'
        }
        $stats = Get-CimInstance -CimSession $cim -ClassName Win32_PerfFormattedData_MSMQ_MSMQService -ErrorAction Stop | Select-Object -First 1
        foreach ($name in $counters.Keys) {
            $value = if ($stats -and $null -ne $stats.$name) { $stats.$name } else { '-' }
            Write-Output "$($counters[$name])=$value"
        }

        $names = @{ MSMQ = 'Message Queuing'; MSMQTriggers = 'Message Queuing Triggers' }
        Write-Output '<--table Microsoft Message Queue Services starts-->'
        Write-Output "Service Name`t|Status`t|custom_row_availability`t|custom_row_message"
        foreach ($service in $services) {
            if (-not $names.ContainsKey($service.Name)) { continue }
            $display = $names[$service.Name]
            $up = if ($service.State -eq 'Stopped' -or $service.State -eq 'Stop Pending') { 0 } else { 1 }
            Write-Output "$display`t|$($service.State)`t|$up`t|Service $display is in $($service.State) state."
        }
        Write-Output '<--table Microsoft Message Queue Services ends-->'

        $columns = [ordered]@{
            Name                   = 'Queue Name'
            BytesinJournalQueue    = 'Bytes in Journal Queue'
            BytesinQueue           = 'Bytes in Queue'
            MessagesinJournalQueue = 'Messages in Journal Queue'
            MessagesinQueue        = 'Messages in Queue'
        }
        Write-Output '<--table Microsoft Message Queue Stats starts-->'
        Write-Output (@($columns.Values) -join "`t|")
        foreach ($queue in Get-CimInstance -CimSession $cim -ClassName Win32_PerfFormattedData_MSMQ_MSMQQueue -ErrorAction Stop) {
            Write-Output (@($columns.Keys | ForEach-Object { if ($null -ne $queue.$_) { $queue.$_ } else { '-' } }) -join "`t|")
        }
        Write-Output '<--table Microsoft Message Queue Stats ends-->'
    } finally {
        Remove-CimSession $cim
    }
} catch {
    Write-Output "<--ErrorStarts-->Error :$($_.Exception.Message)<--ErrorEnds-->"
}
